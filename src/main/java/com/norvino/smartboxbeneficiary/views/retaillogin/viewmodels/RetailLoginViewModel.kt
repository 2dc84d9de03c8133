/*
 * Drives a retail-mode login screen: streams from the view feed LiveData that tell the screen when
 * it may proceed, and a store ID is then checked against Firestore. bindClicks turns input length
 * into isReady and button taps into loginButtonLive, and isReadyToProceed combines these with the
 * connectivity state. checkStoreID queries the "retailers" collection and, on a match, sets
 * tracking properties, stores credentials, switches the global store into retail mode and saves
 * the ID before reporting success through isLoginSuccessful. Both branches of the query result
 * dispatch LoadingEnd, pairing the LoadingStart sent first.
 */
package com.norvino.smartboxbeneficiary.views.retaillogin.viewmodels

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.privacyPolicyLink
import com.norvino.smartboxbeneficiary.extensions.termsAndConditionsLink
import com.norvino.smartboxbeneficiary.extensions.logRetailLoginComplete
import com.norvino.smartboxbeneficiary.extensions.logRetailLoginFailed
import com.norvino.smartboxbeneficiary.extensions.storeUserCredentials
import com.norvino.smartboxbeneficiary.extensions.zipNullableLiveData
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo
import com.norvino.smartboxbeneficiary.models.authentication.UserInfo
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingProperties
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class RetailLoginViewModel(application: Application) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        /**
         * Inclusive bounds on the typed ID's length: lengths 5 and 8 pass, 4 and 9 do not.
         */
        private const val URN_MIN_SIZE = 5
        private const val URN_MAX_SIZE = 8

        private const val RETAIL_FIELD_CLI = "cli"
        private const val RETAIL_FIELD_URN = "urn"
        private const val RETAIL_FIELD_NAME = "name"
    }

    val termsLink by lazy { FirebaseRemoteConfiguration.termsAndConditionsLink }
    val privacyLink by lazy { FirebaseRemoteConfiguration.privacyPolicyLink }

    private val firestoreDB: FirebaseFirestore = FirebaseFirestore.getInstance()
    private val isLoginSuccessful = MutableLiveData<Boolean>()

    private val connectivityBehaviour: ConnectivityBehaviour =
        ConnectivityBehaviour()
    /**
     * Added to the base disposables so it is disposed with the view model, yet it can also be
     * cleared on its own when clicks are rebound.
     */
    private val clickDisposables = CompositeDisposable().also { disposables.add(it) }
    private val isReady = MutableLiveData<Boolean?>()
    val loginButtonLive = SingleLiveEvent<Unit>()
    /**
     * The lambda yields true only when the length is in range and the device is online; the button
     * event is a zip source but is not read by the map.
     */
    private val isReadyToProceed: LiveData<Boolean?> =
        Transformations.map(zipNullableLiveData(isReady, connectivityBehaviour.connectivityState, loginButtonLive)) {
            multipleLet(
                it.first,
                it.second
            ) { isLengthOk, isOnline ->
                isLengthOk && isOnline
            }
        }

    init {
        addBehaviour(connectivityBehaviour)
    }

    fun getIsReadyToProceed(): LiveData<Boolean?> = isReadyToProceed

    fun getIsLoginSuccessful(): MutableLiveData<Boolean> = isLoginSuccessful

    fun checkStoreID(storeId: Int) {
        mainStore.dispatch(GlobalActions.LoadingStart)
        // The query compares the "urn" field with the Int storeId, so only documents that store
        // the URN as a number can match.
        firestoreDB.collection("retailers").whereEqualTo(RETAIL_FIELD_URN, storeId).get()
            .addOnCompleteListener { task: Task<QuerySnapshot> ->
                if (task.isSuccessful && (task.result?.documents?.size ?: 0) > 0) {
                    TrackingManager.setProperty(
                        TrackingProperties.RETAILER_CLI, task.result!!.documents[0].get(RETAIL_FIELD_CLI).toString()
                    )

                    TrackingManager.setProperty(
                        TrackingProperties.RETAILER_URN, task.result!!.documents[0].get(RETAIL_FIELD_URN).toString()
                    )

                    TrackingManager.setProperty(
                        TrackingProperties.RETAILER_NAME, task.result!!.documents[0].get(RETAIL_FIELD_NAME).toString()
                    )
                    // The email is built from the ID, so store 12345 is stored as
                    // "retailModeEmail12345" with no further credentials.
                    FullUserInfo(
                        UserInfo(), AuthenticationInfo("retailModeEmail" + storeId, null, null)
                    ).storeUserCredentials()
                    mainStore.dispatch(AuthenticationActions.EnableRetailMode(storeId.toString()))
                    // The API client is given a null token in retail mode.
                    AuthenticationActions.updateApiClientWithAuthenticationToken(null)
                    val securedPreferenceStore = SecuredPreferenceStore.getSharedInstance()
                    // commit() writes synchronously, so the ID is saved before success is
                    // reported.
                    securedPreferenceStore.edit().putString("retailId", storeId.toString()).commit()
                    // setValue needs the main thread, which is where Firestore runs completion
                    // listeners when no executor is given.
                    isLoginSuccessful.setValue(true)
                    TrackingManager.logRetailLoginComplete(storeId.toString())
                    mainStore.dispatch(GlobalActions.LoadingEnd)
                } else {
                    isLoginSuccessful.value = false
                    // The message is null when the query succeeded but found no retailer.
                    TrackingManager.logRetailLoginFailed(storeId.toString(), task.exception?.message)
                    mainStore.dispatch(GlobalActions.LoadingEnd)
                }
            }
    }

    fun bindClicks(retailInputId: Observable<CharSequence>, retailLoginButton: Observable<Unit>) {
        // Clearing first keeps a repeat bind, for example after the view is recreated, from
        // leaving duplicate subscriptions.
        clickDisposables.clear()
        retailLoginButton.subscribe { loginButtonLive.call() }
                .addTo(clickDisposables)
        // Only the length is checked: "1234" gives 4 and sets isReady to false.
        retailInputId.map { it.length }
                .subscribe(
                        { isReady.value = isReady(it) }
                ) { e: Throwable ->
                    Log.d(
                            "BaseNorvinoBehaviourViewModel",
                            "There was an error in retailInputId $e",
                            e
                    )
                }
                .addTo(clickDisposables)
    }

    /**
     * Returns true only for lengths within URN_MIN_SIZE..URN_MAX_SIZE.
     */
    private fun isReady(retailNumberLength: Int): Boolean {
        return retailNumberLength in URN_MIN_SIZE..URN_MAX_SIZE
    }

    /**
     * Nothing is restored here; the screen's state lives in this view model's LiveData.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        // no op
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        // no op
    }

    /**
     * Navigation is left to the base view model.
     */
    fun backPressed() {
        goBackOneScreen()
    }
}
