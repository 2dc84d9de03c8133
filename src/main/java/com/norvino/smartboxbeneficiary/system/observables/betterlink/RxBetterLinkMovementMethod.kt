/*
 * Wraps a movement method in a new link-click observable on each call, so callers never build one
 * directly.
 */
package com.norvino.smartboxbeneficiary.system.observables.betterlink

import io.reactivex.Observable

import me.saket.bettermovementmethod.BetterLinkMovementMethod

class RxBetterLinkMovementMethod {
    companion object {
        fun linkClicks(movementMethod: BetterLinkMovementMethod): Observable<Any>{
            return LinkClickObservable(movementMethod)
        }
    }
}
