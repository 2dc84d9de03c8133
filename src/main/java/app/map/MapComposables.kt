/*
 * Wraps MapComposableLambda through c_2.c with key 732847575 and false, and casts the result to a
 * Function2 of Composer and Int.
 */
package app.map

import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function2
import m1.c_2

object MapComposables {

    @Suppress("UNCHECKED_CAST")
    val lambda1: Function2<Composer, Int, Unit> =
        c_2.c(
            732847575,
            false,
            MapComposableLambda,
        ) as Function2<Composer, Int, Unit>
}
