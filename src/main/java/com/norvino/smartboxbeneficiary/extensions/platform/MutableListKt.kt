/*
 * Appends one value n times in place and returns the list; for zero or negative n nothing is
 * added.
 */
package com.norvino.smartboxbeneficiary.extensions.platform

fun <T> MutableList<T>.addElements(numElements: Int, value: T): MutableList<T> {

    if (numElements < 0)
        return this

    for (i in 0 until numElements) {
        this.add(value)
    }

    return this
}
