package app.checkout.ui

import w30.q

fun q<CharSequence>.trimmedStrings(): q<String> {
    // trim() drops leading and trailing whitespace before conversion to String.
    return B { s: CharSequence -> s.trim().toString() }
}
