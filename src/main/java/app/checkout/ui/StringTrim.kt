/*
 * Maps each emitted CharSequence to a String with its leading and trailing whitespace removed.
 */
package app.checkout.ui

import io.reactivex.Observable

fun Observable<CharSequence>.trimmedStrings(): Observable<String> {
    return map { s: CharSequence -> s.trim().toString() }
}
