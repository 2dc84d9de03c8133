/*
 * Turns a nullable Boolean into a plain one, with null reading false.
 */
package result

fun Boolean?.orFalse(): Boolean = this ?: false
