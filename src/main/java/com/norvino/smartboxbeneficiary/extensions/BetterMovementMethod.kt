/*
 * Exposes link clicks on a BetterLinkMovementMethod as an RxJava Observable made by
 * RxBetterLinkMovementMethod, plus a variant passed through throttleUnit that emits Unit.
 */
package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import com.norvino.smartboxbeneficiary.system.observables.betterlink.RxBetterLinkMovementMethod

import io.reactivex.Observable

import me.saket.bettermovementmethod.BetterLinkMovementMethod

fun BetterLinkMovementMethod.clicks(): Observable<Any> = RxBetterLinkMovementMethod.linkClicks(this)

fun BetterLinkMovementMethod.clicksThrottle(): Observable<Unit> = clicks().throttleUnit()
