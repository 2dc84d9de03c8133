/*
 * Wraps toolbar navigation and menu clicks as Rx streams, either raw or through the project's
 * throttle helpers, and binds a throttled navigation handler for callers.
 */
package com.norvino.smartboxbeneficiary.extensions.views

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

fun Toolbar.navigationClicks(): Observable<Any> = RxToolbar.navigationClicks(this)

fun Toolbar.navigationClicksThrottle(): Observable<Unit> =
    navigationClicks().throttleUnit()

fun Toolbar.itemClicks(): Observable<MenuItem> = RxToolbar.itemClicks(this)

fun Toolbar.itemClicksThrottle(): Observable<MenuItem> =
    itemClicks().throttle()

/**
 * The listener is registered and the action is run on the main thread, and the action receives the
 * toolbar itself; the caller must dispose the returned Disposable to detach it.
 */
fun Toolbar.bindNavigationThrottledTouch(action: (View) -> Unit): Disposable {
    return this
        .navigationClicksThrottle()
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            action.invoke(this)
        }
}
