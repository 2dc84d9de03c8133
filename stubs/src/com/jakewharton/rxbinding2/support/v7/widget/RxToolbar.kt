// Stands in for RxBinding2's RxToolbar (com.jakewharton.rxbinding2.support.v7.widget): the served
// rxbinding-appcompat-v7 takes the old support-library Toolbar, and the code passes AndroidX's.
package com.jakewharton.rxbinding2.support.v7.widget

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import io.reactivex.Observable
import io.reactivex.android.MainThreadDisposable

/**
 * Each observable sets the toolbar's one listener of its kind while subscribed, and clears it on
 * the main thread when disposed.
 */
object RxToolbar {

    /**
     * Emits Unit for each click on the navigation icon.
     */
    @JvmStatic
    fun navigationClicks(view: Toolbar): Observable<Any> = Observable.create { emitter ->
        view.setNavigationOnClickListener { emitter.onNext(Unit) }
        emitter.setDisposable(object : MainThreadDisposable() {
            override fun onDispose() = view.setNavigationOnClickListener(null)
        })
    }

    /**
     * Emits each menu item clicked, and consumes the click.
     */
    @JvmStatic
    fun itemClicks(view: Toolbar): Observable<MenuItem> = Observable.create { emitter ->
        view.setOnMenuItemClickListener { item ->
            emitter.onNext(item)
            true
        }
        emitter.setDisposable(object : MainThreadDisposable() {
            override fun onDispose() = view.setOnMenuItemClickListener(null)
        })
    }
}
