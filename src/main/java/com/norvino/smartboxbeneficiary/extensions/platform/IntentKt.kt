/*
 * Stores LocalDate values in Intent extras as ISO date strings and parses them back, so a date
 * written by putLocalDateExtra can be read by either getter.
 */
package com.norvino.smartboxbeneficiary.extensions.platform

import android.content.Intent
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

fun Intent.getNullableLocalDateExtra(name: String): LocalDate? {
    // A missing extra and a string that fails ISO parsing both give null.
    if (!this.hasExtra(name))
        return null

    val string = this.getStringExtra(name)
    val result: LocalDate?

    try {
        result = LocalDate.parse(string, DateTimeFormatter.ISO_DATE)
    } catch (e: DateTimeParseException) {
        return null
    }

    return result
}


fun Intent.getLocalDateExtra(name: String): LocalDate {
    // Throws if the extra is missing or is not an ISO date.
    return getNullableLocalDateExtra(name)!!
}

fun Intent.putLocalDateExtra(name: String, localDate: LocalDate?): Intent {
    // A null date leaves the intent untouched.
    if (localDate != null) {
        val res = putExtra(name, localDate.format(DateTimeFormatter.ISO_DATE))
        if (res != null) {
            return res
        }
    }

    return this
}
