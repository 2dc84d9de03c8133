/*
 * Turns link taps on a BetterLinkMovementMethod into an Rx stream: each subscription installs a
 * listener that emits Unit per tap, and disposing removes that listener again.
 */
package com.norvino.smartboxbeneficiary.system.observables.betterlink

import android.widget.TextView

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

import me.saket.bettermovementmethod.BetterLinkMovementMethod

class LinkClickObservable constructor(val link: BetterLinkMovementMethod) : Observable<Any>() {
    override fun subscribeActual(observer: Observer<in Any>) {
        val listener = Listener(link, observer)
        observer.onSubscribe(listener)
        // Set after onSubscribe, so an early disposal has already run.
        link.setOnLinkClickListener(listener)
    }


    class Listener(val link: BetterLinkMovementMethod, val observer: Observer<in Any>) : MainThreadDisposable(), BetterLinkMovementMethod.OnLinkClickListener {
        override fun onClick(textView: TextView?, url: String?): Boolean {
            // Once disposed, false reports the tap as not handled.
            if(!isDisposed){
                observer.onNext(Unit)
                return true
            }
            return false
        }

        override fun onDispose() {
            link.setOnLinkClickListener(null)
        }
    }
}
