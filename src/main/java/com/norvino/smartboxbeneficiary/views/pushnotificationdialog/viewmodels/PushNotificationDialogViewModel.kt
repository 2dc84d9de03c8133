/*
 * Turns taps on the push-notification dialog's two buttons into navigation events. bindClicks tags
 * each button's stream with an integer constant, merges and throttles them, and then routes
 * settings taps to the app settings screen and cancel taps to dismissing the dialog through
 * navigationBehaviour. The subscription is held both in the shared disposables and in
 * clickDisposable, so a later bind can drop the earlier one. Saving and restoring instance state
 * only logs.
 */
package com.norvino.smartboxbeneficiary.views.pushnotificationdialog.viewmodels

import android.app.Application
import android.os.Bundle
import com.norvino.smartboxbeneficiary.extensions.rx.throttle
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class PushNotificationDialogViewModel(application: Application) : BaseNorvinoBehaviourViewModel(application) {

    private var clickDisposable: Disposable? = null

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "restoreInstanceState")
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        Log.d(TAG, "saveInstanceState")
    }

    fun bindClicks(settingsButton: Observable<Unit>, cancelButton: Observable<Unit>) {
        // A repeated call first takes the previous subscription out of disposables, so taps from
        // old and new button streams are not both handled.
        clickDisposable?.let { disposables.remove(it) }

        val disposable = Observable.merge(
            settingsButton.map { SETTINGS_CLICK },
            cancelButton.map { CANCEL_CLICK }
        )
            .throttle()
            .subscribe(
                {
                    when (it) {
                        SETTINGS_CLICK -> goToAppSettings()
                        CANCEL_CLICK -> dismissDialog()
                    }
                },
                { throwable ->
                    Log.d(TAG, "There was an error in the merge of settingsButton, cancelButton", throwable)
                }
            )

        // addTo returns the same disposable, which keeps a handle that the removal at the top of
        // this method can use on the next bind.
        clickDisposable = disposable.addTo(disposables)
    }

    private fun goToAppSettings() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToAppSettings)
    }

    private fun dismissDialog() {
        navigationBehaviour.goToScreen(ScreenEvent.DismissPushNotificationDialog)
    }

    companion object {
        const val TAG = "PushNotificationDialogViewModel"
        /**
         * These values only tell the two buttons apart in the merged stream, so they must stay
         * distinct.
         */
        const val SETTINGS_CLICK = 1
        const val CANCEL_CLICK = 2
    }
}
