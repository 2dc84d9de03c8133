/*
 * Runs the welcome screen's language step: the user picks a locale, presses next and is taken to
 * the register screen. selectedItemLive holds the picked index into
 * LanguageManager.languagesLocales, and buttonNextLive is non-null once a next click has arrived.
 * applyLanguage either navigates at once or dispatches the new locale to mainStore. updateState
 * then navigates when the store's location matches the pick and content has stopped loading.
 * Navigation through updateState needs setSelectedItem and bindClicks to have run first.
 */
package com.norvino.smartboxbeneficiary.views.welcome.viewmodels

import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.logGetStartedAction
import com.norvino.smartboxbeneficiary.extensions.logLanguageSelectedEvent
import com.norvino.smartboxbeneficiary.state.actions.SettingsActions
import com.norvino.smartboxbeneficiary.state.states.ContentState
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.state.states.Status
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo

import java.util.Locale

class WelcomeViewModel(application: Application) : BaseNorvinoBehaviourViewModel(application) {

    companion object {
        const val TAG = "WelcomeViewModel"
    }

    private val selectedItemLive = MutableLiveData<Int>()
    private val buttonNextLive = MutableLiveData<Unit>()
    private val connectivityBehaviour = ConnectivityBehaviour()
    private var clickDisposable: Disposable? = null

    init {
        addBehaviour(connectivityBehaviour)
    }

    fun getSelectedItemIndex() = LanguageManager.selectedLocaleIndex

    fun getLanguages() = LanguageManager.languages

    /**
     * run returns the result of setNewLanguage, so this function returns whatever that call gives
     * back. storeLanguage runs first.
     */
    fun updateLanguage(context: Context) =
        LanguageManager.run {
            storeLanguage()
            setNewLanguage(context)
        }

    /**
     * It navigates directly only when content is non-empty and the locale is unchanged. In every
     * other case it updates the cancellation policy and sets the locale, leaving navigation to
     * updateState. The tracking events are logged even when currentState is null.
     */
    fun applyLanguage(selectedLocale: Locale) {
        currentState?.let { state ->
            Log.d(TAG, "this($this)")
            if (currentState?.content?.content.isNullOrEmpty()
                    .not() &&
                selectedLocale == state.settings.location
            ) {
                // Clears the click flag so a later updateState does not navigate a second time.
                // postValue applies this asynchronously.
                buttonNextLive.postValue(null)
                navigationBehaviour.goToScreen(ScreenEvent.GoToRegisterScreen(false))
            } else {
                ContentState.updateCancellationPolicy(
                    isNewLanguage = selectedLocale != state.settings.location,
                    selectedLanguage = selectedLocale.language,
                    contentState = state.content
                )
                mainStore.dispatch(SettingsActions.SetLocale(selectedLocale))
            }
        }

        TrackingManager.logLanguageSelectedEvent(selectedLocale.country, selectedLocale.language)
        TrackingManager.logGetStartedAction(selectedLocale.language, selectedLocale.country)
    }

    /**
     * selectedLocaleIndex must be a valid index of languagesLocales. The reporting locale is kept
     * equal to the selected one. It uses setValue, so it must be called on the main thread.
     */
    fun setSelectedItem(selectedLocaleIndex: Int) {
        LanguageManager.selectedLocale = LanguageManager.languagesLocales[selectedLocaleIndex]
        LanguageManager.reportingLocale = LanguageManager.selectedLocale
        selectedItemLive.value = selectedLocaleIndex
    }

    fun getSelectedItem(): LiveData<Int> = selectedItemLive

    fun bindClicks(nextButtonClicks: Observable<Unit>) {
        // Removing the old subscription from the CompositeDisposable also disposes it. This stops
        // a rebind from leaving two click streams both writing buttonNextLive.
        clickDisposable?.let { disposables.remove(it) }
        clickDisposable = nextButtonClicks.subscribe {
            buttonNextLive.value = it
        }.addTo(disposables)
    }

    fun getButtonNextLive(): LiveData<Unit> = buttonNextLive

    /**
     * Example: the user selects index 2 and clicks next, and the store's location becomes
     * languagesLocales[2]. Once the content status leaves LOADING, the click flag is cleared and
     * the register screen is posted. When both content and error are null, the cancellation policy
     * is refreshed before navigating. super.updateState always runs last.
     */
    override fun updateState(newState: NorvinoState) {
        Log.d(TAG, "updateState Locale(${newState.settings.location})")

        if (newState.isReadyToGoToRegisterScreen()) {
            Log.d(TAG, "contentStatus(${newState.content.status})")

            if (newState.content.status != Status.LOADING) {
                buttonNextLive.postValue(null)

                if (newState.content.content == null && newState.content.error == null) {
                    Log.d(TAG, "CancellationPolicy")
                    ContentState.updateCancellationPolicy(
                        isNewLanguage = false,
                        contentState = newState.content
                    )
                }

                navigationBehaviour.postGoToScreen(ScreenEvent.GoToRegisterScreen(false))
            }
        }

        super.updateState(newState)
    }

    /**
     * This is true only when an index is selected, a click is pending and the store location
     * equals the locale at that index. If no index is set, the check short-circuits before the
     * fallback to index 0 is used.
     */
    private fun NorvinoState.isReadyToGoToRegisterScreen(): Boolean {
        val currentLanguageLocale = selectedItemLive?.value?.let { selectedItemValue ->
            LanguageManager.languagesLocales[selectedItemValue]
        }

        val isReadyToGoToRegisterScreen =
            currentLanguageLocale != null && buttonNextLive.value != null && LanguageManager.languagesLocales[selectedItemLive.value
                ?: 0] == this.settings.location

        Log.d(
            TAG,
            "isReadyToGoToRegisterScreen($isReadyToGoToRegisterScreen) buttonValue(${buttonNextLive.value}) languageLocales(${LanguageManager.languagesLocales[selectedItemLive.value
                ?: 0]}) stateLocation(${this.settings.location})"
        )

        return isReadyToGoToRegisterScreen
    }

    /**
     * Emits only when the connectivity value changes, so repeated identical values do not reach
     * observers.
     */
    fun getConnectivityStateLive() = connectivityBehaviour.connectivityState.distinctUntilChanged()

    fun backPressed() {
        goBackOneScreen()
    }

    /**
     * Nothing is restored here, so the selected index and the click flag do not survive process
     * recreation through this bundle.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {

    }
}
