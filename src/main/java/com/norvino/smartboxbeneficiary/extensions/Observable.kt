/*
 * Adds Rx helpers that map typed text to trimmed strings and lowercase emitted strings.
 */
package com.norvino.smartboxbeneficiary.extensions

import io.reactivex.Observable

fun Observable<CharSequence>.asString() = map { it.trim().toString() }

fun Observable<String>.toLowerCase() = map { it.toLowerCase() }
