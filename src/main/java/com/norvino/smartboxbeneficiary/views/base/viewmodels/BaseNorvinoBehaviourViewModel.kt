package com.norvino.smartboxbeneficiary.views.base.viewmodels

import android.app.Application

import androidx.lifecycle.LiveData

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.hadNetworkError
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.MaintenanceModeManager
import com.norvino.smartboxbeneficiary.system.OperatingSystemManager
import com.norvino.smartboxbeneficiary.system.UpdateManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.models.action.DialogMaintenanceMode
import com.norvino.smartboxbeneficiary.views.base.models.action.DialogSystemVersionDeprecated
import com.norvino.smartboxbeneficiary.views.base.models.action.DialogUpdateVersion
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.Behaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.NavigationBehaviour

/**
 * Behaviours are kept in insertion order and each one sees every state update before the base
 * class records it.
 */
abstract class BaseNorvinoBehaviourViewModel(application: Application) : BaseNorvinoViewModel(application) {
    companion object {
        const val TAG = "BaseNorvinoBehaviourViewModel"
    }

    private val behaviourList: MutableList<Behaviour> = mutableListOf()
    val behaviours: List<Behaviour>
        get() = behaviourList

    /**
     * This is initialised before the init block runs, and behaviourList is declared above it, so
     * both exist when init adds it. Moving either declaration below init would leave it null
     * there.
     */
    var navigationBehaviour: NavigationBehaviour = createNavigationBehaviour()
        /**
         * Replacing this does not touch behaviourList. The old behaviour keeps getting state
         * updates, the new one gets none, and existing navigationLive observers stay on the old
         * LiveData.
         */
        protected set

    init {
        addBehaviour(navigationBehaviour)
    }

    /**
     * There is no duplicate check, so a behaviour added twice gets each state update twice.
     */
    fun addBehaviour(behaviour: Behaviour): Boolean = behaviourList.add(behaviour)

    /**
     * Creates a new [NavigationBehaviour] to be used for the view model.
     */
    private fun createNavigationBehaviour(): NavigationBehaviour = NavigationBehaviour()

    /**
     * Behaviours compare currentState, which is still the previous state (null on the first call),
     * with newState. For that reason super.updateState must stay after them.
     */
    override fun updateState(newState: NorvinoState) {
        Log.d(TAG, "updateState")

        // Let every behaviour react to the new state
        val actions = behaviourList.map { it.updateState(currentState, newState) }

        // Only the first ConnectivityBehaviour in the list is cleared.
        val connectionBehaviour = behaviourList.filterIsInstance<ConnectivityBehaviour>().firstOrNull()

        // if there was a network error, let the connectivity behaviour clear it and reset the flag
        if (connectionBehaviour != null && newState.boxes.hadNetworkError()) {
            connectionBehaviour.forceClear()
            mainStore.dispatch(BoxesActions.ClearNoNetworkAction)
        }

        super.updateState(newState)

        // This runs after currentState already holds newState.
        checkAppReady(newState)
    }

    /**
     * Called after every state update to check for forced updates,
     * unsupported operating system versions and maintenance mode.
     */
    open fun checkAppReady(newState: NorvinoState) {

        Log.d(TAG, "checkAppReady")

        // Check for application update
        val updateCheckState = UpdateManager.checkVersion()
        // Only FORCE raises a dialog here. checkVersion still runs on every update, even when the
        // flag is off.
        if (newState.global.mustCheckUpdates && updateCheckState == UpdateManager.Companion.UpdateState.FORCE) {
            // setValue must run on the main thread. If several checks fire in one pass, an
            // observer that is inactive at the time sees only the last dialog.
            actionLive.value = DialogUpdateVersion(updateCheckState)

            // Make sure we don't check the update state again
            mainStore.dispatch(GlobalActions.ResetUpdateCheck)
        }

        // Check for operating system version support
        val operatingSystemState = OperatingSystemManager.checkOperatingSystemVersion()
        // Any state other than VALID raises the dialog.
        if (newState.global.mustCheckOperatingSystemVersion && operatingSystemState != OperatingSystemManager.OperatingSystemState.VALID) {
            actionLive.value = DialogSystemVersionDeprecated(operatingSystemState)

            // Make sure we don't check the operating system version again
            mainStore.dispatch(GlobalActions.ResetOperatingSystemCheck)
        }

        // Check for maintenance mode
        val maintenanceModeState = MaintenanceModeManager.checkMaintenanceMode()
        // Any state other than DISABLED raises the dialog.
        if (newState.global.mustCheckMaintenanceMode && maintenanceModeState != MaintenanceModeManager.MaintenanceModeState.DISABLED) {
            actionLive.value = DialogMaintenanceMode(maintenanceModeState)

            // Make sure we don't check the maintenance mode again
            mainStore.dispatch(GlobalActions.ResetMaintenanceModeCheck)
        }
    }

    // Use this function for buttons in dialogs.
    // Used on the deprecation dialog to open the localized home web link in the browser.
    fun deprecationDialogButtonPress() {
        // The remote config key is "homeWebLink" followed directly by the location string, with no
        // separator.
        val link = FirebaseRemoteConfiguration.getString("homeWebLink" + LanguageManager.getLocationString())
        navigationBehaviour.goToScreen(ScreenEvent.GoToActionViewBrowser(link))
    }

    // Use this function for buttons in dialogs.
    // Used when the user presses "Update" or "Cancel" on the soft update dialog
    // Handle the result of the button here
    open fun softUpdateButtonPress(shouldUpdate: Boolean) {
        // Declining does nothing here.
        if (shouldUpdate) goBackOneScreen()
    }

    // Use this function for buttons in dialogs.
    // Used when the user presses "Update" on the hard update dialog
    fun hardUpdateButtonPress() { goBackOneScreen() }

    // Use this function for buttons in dialogs.
    // Used when the user presses "Refresh" during a lack of internet dialog
    fun internetDialogButtonPress() { goBackOneScreen() }
    fun maintenanceModeButtonPress() { goBackOneScreen() }

    val navigationLive: LiveData<ScreenEvent>
        get() = navigationBehaviour.getNextScreen()

    /**
     * Asks the [NavigationBehaviour] to navigate to the previous screen.
     */
    protected fun goBackOneScreen() {
        navigationBehaviour.goToScreen(ScreenEvent.GoBackOneScreen())
    }
}
