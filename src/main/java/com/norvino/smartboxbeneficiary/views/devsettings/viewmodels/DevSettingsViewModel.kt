/*
 * Backs a developer settings screen by holding the chosen environment, login, password, one-shot
 * messages, a finish signal and the debug toggle state in LiveData, which the getters expose
 * read-only. Picking an environment loads its stored credentials into login and password, and
 * streams from the view then overwrite them. The save and finish click streams merge into one
 * subscription. Saving stores the credentials under the environment's name and switches the
 * endpoint. Every subscription is added to the inherited disposables, so it lives as long as that
 * container does.
 */
package com.norvino.smartboxbeneficiary.views.devsettings.viewmodels

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.devtools.CredentialsProvider
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.devtools.FirebaseDebugConfiguration
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoViewModel

import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo

class DevSettingsViewModel(application: Application) : BaseNorvinoViewModel(application) {
    /**
     * selectEnvironment sets refresh to true, while values from the update streams carry whatever
     * the view sends.
     */
    data class IOText(val text: String, val refresh: Boolean = false)

    companion object {
        /**
         * These tags let the merged click stream tell save from finish once map has dropped which
         * source emitted.
         */
        const val FINISH_CLICK = 1
        const val SAVE_CLICK = 2
    }

    val keys = FirebaseDebugConfiguration.getKeys()
    val states = FirebaseDebugConfiguration.getStates()

    private val selectedEnvironmentIndexData: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    private val loginData: MutableLiveData<IOText> by lazy {
        MutableLiveData<IOText>()
    }

    private val passwordData: MutableLiveData<IOText> by lazy {
        MutableLiveData<IOText>()
    }

    private val messageData: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    private val finishData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    private val areTogglesEnabledData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    var environments: Array<String> = application.resources.getStringArray(R.array.env_name)

    /**
     * The state is seeded so observers get values at once, while login and password stay unset
     * until selectEnvironment or an update stream fills them.
     */
    init {
        finishData.value = false
        selectedEnvironmentIndexData.value = EndpointProvider.getEnvironmentId(NorvinoApplication.instance)
        areTogglesEnabledData.value = FirebaseDebugConfiguration.areDebugTogglesEnabled()
    }

    fun selectEnvironment(environment: Int) {
        // The credentials are fetched before any LiveData changes, and then the environment, login
        // and password are published in that order.
        val credentials = CredentialsProvider.getCredentialsForEnvironment(NorvinoApplication.instance, environment)
        updateEnvironment(environment)
        loginData.value = IOText(credentials.email, true)
        passwordData.value = IOText(credentials.password, true)
    }

    private fun updateEnvironment(environment: Int) {
        selectedEnvironmentIndexData.value = environment
    }

    fun updatePassword(password: Observable<IOText>) {
        // LiveData.value can only be set on the main thread, so the given stream must emit there,
        // and the same holds for the other streams.
        password.subscribe {
            passwordData.value = it
        }.addTo(disposables)
    }

    fun updateLogin(login: Observable<IOText>) {
        login.subscribe {
            loginData.value = it
        }.addTo(disposables)
    }

    fun getLogin() = loginData as LiveData<IOText>

    fun getPassword() = passwordData as LiveData<IOText>

    fun getSelectedEnvironment() = selectedEnvironmentIndexData as LiveData<Int>

    fun getFinish() = finishData as LiveData<Boolean>

    fun getMessage() = messageData as LiveData<String>

    fun getAreTogglesEnabled() = areTogglesEnabledData as LiveData<Boolean>

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        //Nothing to do here
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {}

    private fun showErrorMessage() = showMessage("There was an error.")

    private fun showMessage(message: String) {
        // Setting the text and then null makes the message one-shot, because observers see the
        // text and then null, so a later observer is not shown it again; observers must skip null.
        messageData.value = message
        messageData.value = null
    }

    private fun save() {
        // Any unset value stops the save with the error message, so saving before an environment
        // is picked or text arrives fails.
        val login = loginData.value ?: return showErrorMessage()
        val password = passwordData.value ?: return showErrorMessage()
        val selectedEnvironment = selectedEnvironmentIndexData.value ?: return showErrorMessage()

        // The index picks a name from env_name: index 1, for example, stores the credentials under
        // the array's second entry.
        CredentialsProvider.setCredentials(
            CredentialsProvider.Credentials(
                login.text,
                password.text
            ), NorvinoApplication.instance.resources.getStringArray(R.array.env_name)[selectedEnvironment]
        )
        EndpointProvider.setEnvironment(selectedEnvironment)
        showMessage("Saved successfully.")
    }

    private fun finish() {
        // The finish signal is sent even when save stopped on a missing value, because save
        // returns normally in that case.
        save()
        finishData.value = true
    }

    fun enableToggles(isEnabled: Boolean) {
        // The flag is stored first and then published to the screen.
        FirebaseDebugConfiguration.enableDebugToggles(isEnabled)
        areTogglesEnabledData.value = isEnabled
    }

    fun bindClicks(saveClick: Observable<Unit>, finishClick: Observable<Unit>) {
        // Observable.merge serializes emissions, so clicks reach the one subscriber one at a time,
        // in the order they arrive.
        Observable.merge(
            saveClick.map { SAVE_CLICK },
            finishClick.map { FINISH_CLICK })
            .subscribe {
                when (it) {
                    SAVE_CLICK -> {
                        save()
                    }
                    FINISH_CLICK -> {
                        finish()
                    }
                }
            }.addTo(disposables)
    }
}
