/*
 * Adapts a Kotlin function into an RxJava Consumer by passing each accepted value to it.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import io.reactivex.functions.Consumer

internal class FunctionConsumer<D : Any>(private val function: (D) -> Unit) : Consumer<D> {

    override fun accept(it: D) {
        function(it)
    }

}
