/*
 * Adds a bounds check that accepts a null list and a concatenation that returns the receiver
 * itself when there is nothing to append.
 */
package com.norvino.smartboxbeneficiary.extensions.platform

import java.util.ArrayList

fun <T> List<T>?.isValidIndex(index: Int): Boolean {
    if (this == null) return false

    return index >= 0 && index < this.size
}

fun <T> List<T>.merge(list: List<T>?): List<T> {
    if (list == null || list.isEmpty()) return this

    val tmp = ArrayList<T>()
    tmp.addAll(this)
    tmp.addAll(list)
    return tmp
}
