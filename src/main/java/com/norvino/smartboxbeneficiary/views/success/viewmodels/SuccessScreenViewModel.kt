/*
 * Holds the title and message for the success screen and sends every exit path to the homepage. At
 * construction it publishes the pair through LiveData only if both strings are non-blank;
 * otherwise it navigates home at once. bindClicks merges the close and done streams into a single
 * subscription, and backPressed navigates the same way.
 */
package com.norvino.smartboxbeneficiary.views.success.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

class SuccessScreenViewModel (application: Application, val title:String, val message:String) : BaseNorvinoBehaviourViewModel(application){

    companion object {
        const val TAG = "SuccessScreenViewModel"
    }

    private val dataLive = MutableLiveData<Pair<String, String>>()
    private val connectivityBehaviour = ConnectivityBehaviour()
    private var clickDisposable: Disposable? = null

    init {
        addBehaviour(connectivityBehaviour)
        if (isDataValid()) {
            dataLive.value = Pair(title, message)
        } else {
            goToHomepage()
        }
    }

    private fun isDataValid(): Boolean {
        // isBlank treats an empty string and whitespace alike, so "  " counts as missing.
        return !title.isBlank() && !message.isBlank()
    }

    val data: LiveData<Pair<String, String>>
        get() = dataLive

    fun backPressed() {
        goToHomepage()
    }

    private fun goToHomepage() {
        navigationBehaviour.goToScreen(ScreenEvent.GoToHomepageScreen())
    }

    fun bindClicks(closeClick: Observable<Unit>, doneClick: Observable<Unit>){
        // Drops the previous subscription, so rebinding with a recreated activity's views leaves
        // only one live subscription.
        clickDisposable?.let { disposables.remove(it) }
        clickDisposable = Observable.merge(closeClick, doneClick)
                .subscribe({ goToHomepage() }, { error -> Log.v(TAG, "bindClicks error", error) })
                .addTo(disposables)
    }

    /**
     * Nothing is saved, because the title and message come from the constructor.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

}
