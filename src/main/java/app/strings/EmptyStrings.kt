/*
 * Provides a singleton function that returns a new zero-length String array on each call.
 */
package app.strings

object EmptyStrings {
    fun emptyArray(): Array<String> = arrayOf()
}
