/*
 * A single callback for a chosen date; the date may be null.
 */
package com.norvino.smartboxbeneficiary.views.calendar

import org.threeten.bp.LocalDate

interface DateSelectionListener {
    fun onDateSelection(date: LocalDate?)
}
