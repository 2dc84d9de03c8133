// Stands in for RxBinding2's RxNavigationView (com.jakewharton.rxbinding2.support.design.widget): the
// served rxbinding-design takes the old support-library NavigationView, and the code passes
// Material's.
package com.jakewharton.rxbinding2.support.design.widget

import android.view.MenuItem
import com.google.android.material.navigation.NavigationView
import io.reactivex.Observable
import io.reactivex.android.MainThreadDisposable

object RxNavigationView {

    /**
     * Emits the item already checked when subscribed (if any), then each item selected; the
     * selection is consumed. The listener is cleared on the main thread when disposed.
     */
    @JvmStatic
    fun itemSelections(view: NavigationView): Observable<MenuItem> = Observable.create { emitter ->
        view.setNavigationItemSelectedListener { item ->
            emitter.onNext(item)
            true
        }
        emitter.setDisposable(object : MainThreadDisposable() {
            override fun onDispose() = view.setNavigationItemSelectedListener(null)
        })
        val menu = view.menu
        (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.isChecked }?.let { emitter.onNext(it) }
    }
}
