/*
 * Yields true only when connected and not loading, for combining two RxJava boolean sources.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import io.reactivex.functions.BiFunction

object ConnectedAndNotLoading : BiFunction<Boolean, Boolean, Boolean> {
    override fun apply(connected: Boolean, loading: Boolean): Boolean = connected && !loading
}
