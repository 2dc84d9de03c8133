/*
 * Reports a NonFatalError to Crashlytics with its details attached as custom keys, then resets
 * those keys to empty strings so they don't carry over into later reports.
 */
package com.norvino.smartboxbeneficiary.extensions

import com.crashlytics.android.Crashlytics
import com.norvino.smartboxbeneficiary.errors.NonFatalError

private const val EMPTY_STRING = ""

fun NonFatalError.logNonFatalError() {
    // The keys must be set before logException so that they are attached to this report.
    addCustomKeys()
    Crashlytics.logException(this)
    clearCustomKeys()
}

private fun NonFatalError.addCustomKeys() {
    // Null fields are skipped. Because clearCustomKeys blanks every key after each report, a
    // skipped key stays empty rather than showing a previous error's value.
    errorType?.let { type ->
        addStringKey(NonFatalError.NonFatalKeys.ERROR_TYPE.value to type.name)
    }

    errorCode?.let {
        addStringKey(NonFatalError.NonFatalKeys.ERROR_CODE.value to it)
    }

    errorTitle?.let {
        addStringKey(NonFatalError.NonFatalKeys.ERROR_TITLE.value to it)
    }

    message?.let {
        addStringKey(NonFatalError.NonFatalKeys.ERROR_MESSAGE.value to it)
    }

    // extraInfo can be of any type, so it is stored as its toString() text.
    extraInfo?.let{ info ->
        addAnyKey(NonFatalError.NonFatalKeys.EXTRA_INFO.value to info)
    }
}

private fun addStringKey(pair: Pair<String, String>) =
    Crashlytics.setString(pair.first, pair.second)

private fun addIntKey(pair: Pair<String, Int>) =
    Crashlytics.setInt(pair.first, pair.second)

private fun addBooleanKey(pair: Pair<String, Boolean>) =
    Crashlytics.setBool(pair.first, pair.second)

private fun addDoubleKey(pair: Pair<String, Double>) =
    Crashlytics.setDouble(pair.first, pair.second)

private fun addFloatKey(pair: Pair<String, Float>) =
    Crashlytics.setFloat(pair.first, pair.second)

private fun addAnyKey(pair: Pair<String, Any>) =
    Crashlytics.setString(pair.first, pair.second.toString())

/**
 * Overwrites each key with an empty string instead of removing it.
 */
private fun clearCustomKeys() {
    addStringKey(NonFatalError.NonFatalKeys.ERROR_TYPE.value to EMPTY_STRING)

    addStringKey(NonFatalError.NonFatalKeys.ERROR_CODE.value to EMPTY_STRING)

    addStringKey(NonFatalError.NonFatalKeys.ERROR_TITLE.value to EMPTY_STRING)

    addStringKey(NonFatalError.NonFatalKeys.ERROR_MESSAGE.value to EMPTY_STRING)

    addAnyKey(NonFatalError.NonFatalKeys.EXTRA_INFO.value to EMPTY_STRING)

}
