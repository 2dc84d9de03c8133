package com.norvino.smartboxbeneficiary.views.onboarding.viewmodels

import android.app.Application
import android.content.SharedPreferences
import android.os.Bundle

import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour

class OnBoardingViewModel(application: Application) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "OnBoardingViewModel"
    }

    private val connectivityBehaviour = ConnectivityBehaviour()

    init {
        // Adding the connectivity behaviour
        addBehaviour(connectivityBehaviour)
    }

    /**
     * Call this method to change screen to the welcome screen, or to the registration screen
     * when only one language is available
     */
    fun callNextScreen() {
        Log.d(TAG, "callNextScreen languagesSize(${LanguageManager.languagesLocales.size})")
        val preferenceManager = NorvinoPreferenceManager.defaultSharedPreferences
        // Updating has seen onboarding flag.
        val editor: SharedPreferences.Editor = preferenceManager.edit()
        // This is Kotlin's scope function, not Editor.apply(). The write goes through commit(),
        // which stores the flag synchronously before navigation starts.
        editor.apply {
            putBoolean("has_seen_onboarding", true)
            commit()
        }
        // Calling next screen
        if (LanguageManager.languagesLocales.size > 1) {
            navigationBehaviour.goToScreen(ScreenEvent.GoToWelcomeScreen)
        } else {
            navigationBehaviour.goToScreen(ScreenEvent.GoToRegisterScreen(false))
        }
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    /**
     * Call this method to go back one screen
     */
    fun backPressed() {
        goBackOneScreen()
    }

}
