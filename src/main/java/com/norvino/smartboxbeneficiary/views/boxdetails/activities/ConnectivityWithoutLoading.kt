/*
 * Reduces a connectivity flag and a loading flag to true only when connected and not loading.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import io.reactivex.functions.BiFunction

internal object ConnectivityWithoutLoading : BiFunction<Boolean, Boolean, Boolean> {

    override fun apply(connectivity: Boolean, loading: Boolean): Boolean {
        return connectivity && !loading
    }

}
