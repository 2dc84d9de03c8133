package app.checkout.ui

import io.reactivex.Observable as q

fun q<CharSequence>.trimmedStrings(): q<String> {
    // trim() drops leading and trailing whitespace before conversion to String.
    return map { s: CharSequence -> s.trim().toString() }
}
