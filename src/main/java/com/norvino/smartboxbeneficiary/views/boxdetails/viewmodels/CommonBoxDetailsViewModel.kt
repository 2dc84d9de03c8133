/*
 * Turns call-to-action clicks into web view navigation for a box detail screen, using the box that
 * BaseBoxDetailsViewModel keeps in currentBoxLive. bindClicks tags each click, throttles the
 * stream and, for every click that gets through, picks an endpoint from the current box's booking
 * state and type before opening it. The subscription is held in the shared disposables. Closing
 * the web view and asking for options both navigate with currentBoxId.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.viewmodels

import android.app.Application

import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.webview.utils.CloseCause
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewConfig
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewEndpointProvider

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

open class CommonBoxDetailsViewModel(application: Application, currentBoxId: String) :
        BaseBoxDetailsViewModel(application, currentBoxId) {

    companion object {
        const val TAG = "CommonBoxDetailsViewModel"
        // These are effectively enums for use within the merged clicks
        const val BUTTON_CLICK = 2
    }

    private var clickDisposable: Disposable? = null

    /**
     * Each call replaces the previous subscription, so calling it twice still handles every
     * click once.
     */
    fun bindClicks(callToActionClicks: Observable<Unit>) {
        // Removing it from the CompositeDisposable also disposes it, so the old stream stops
        // delivering before the new one is built.
        clickDisposable?.let { disposables.remove(it) }
        val merge = Observable.merge(
            listOf(
                callToActionClicks.map { BUTTON_CLICK }
            )
        )

        // If the stream errors, the handler logs and the subscription ends; later clicks do
        // nothing until bindClicks is called again.
        clickDisposable = merge.throttle().subscribe({ click ->
            when (click) {
                BUTTON_CLICK -> {
                    // This reads the last value delivered to currentBoxLive, so a box that was
                    // posted but not yet dispatched is not seen. With no box at all, the click
                    // does nothing.
                    val currentBox = currentBoxLive.value
                    if (currentBox != null) {
                        // isBooked is nullable, so null counts as not booked. A booked box or a
                        // cinema box opens the user boxes endpoint with an empty second argument.
                        if (currentBox.isBooked == true || currentBox.customType == Box.CustomType.CINEMA_BOX) {
                            val endpoint = WebviewEndpointProvider.getEndpoint(
                                WebviewEndpointProvider.EndpointInfo.USER_BOXES
                            )
                            val webViewConfig = WebviewConfig(endpoint.url, endpoint.needsAuthentication)
                            openWebViewLinkAction(webViewConfig, "")
                        } else {
                            // An unbooked box with no bookingUrl ignores the click; otherwise the
                            // URL goes to the BOOK_ACTIVITY endpoint and is opened with
                            // "BookingWeb".
                            currentBox.bookingUrl?.let {
                                val endpoint = WebviewEndpointProvider.getEndpoint(
                                    WebviewEndpointProvider.EndpointInfo.BOOK_ACTIVITY,
                                    it
                                )
                                val webViewConfig = WebviewConfig(endpoint.url, endpoint.needsAuthentication)
                                openWebViewLinkAction(webViewConfig, "BookingWeb")
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }, {
            Log.e(TAG, "There was an error in the merge of imageClick, optionsClick, callToActionClicks", it)
        }).addTo(disposables)
    }

    /**
     * closeCause is not read: every close goes back one screen, carrying currentBoxId.
     */
    fun webViewCloseCause(closeCause: CloseCause?) {
        navigationBehaviour
            .goToScreen(ScreenEvent.GoBackOneScreen(currentBoxId))
    }

    fun goToBoxOptions() {
        navigationBehaviour
            .goToScreen(ScreenEvent.GoToBoxOptionsScreen(currentBoxId, false))
    }
}
