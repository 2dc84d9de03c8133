/*
 * Fans each screen-state update out to an ordered list of behaviours before passing it to the base
 * view model. At construction a StateHolder is built from two injected services and registered as
 * the first behaviour. That holder also backs the LiveData returned by getState. On each update,
 * every behaviour sees the current and new state in insertion order. Then the first activatable
 * behaviour may be activated, if StateFilter accepts the new status.
 */
package booking.checkout.base

import android.app.Application
import androidx.lifecycle.LiveData
import au.StateFilter
import app.strings.RemoteConfigSource
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import jm.ActivatableBehaviour
import jm.Behaviour
import jm.StateHolder
import state.LiveState
import org.koin.android.ext.android.inject
import navigation.AccountDeletionService
import com.norvino.smartboxbeneficiary.services.box.BoxesService as LegacyVoucherService
import session.SessionRepository as SessionService
import com.norvino.smartboxbeneficiary.services.box.BoxesService as VoucherService
import com.norvino.smartboxbeneficiary.system.LanguageManager
import state.ScreenState

abstract class BehaviourViewModel(application: Application) : BaseViewModel(application) {

    companion object

    private val behaviourService by getApplication<Application>().inject<LanguageManager>()
    private val componentService by getApplication<Application>().inject<RemoteConfigSource>()
    private val sessionService by getApplication<Application>().inject<SessionService>()
    private val voucherService by getApplication<Application>().inject<VoucherService>()
    private val legacyVoucherService by getApplication<Application>().inject<LegacyVoucherService>()
    private val primaryRepository by getApplication<Application>().inject<AccountDeletionService>()
    private val secondaryRepository by getApplication<Application>().inject<RemoteConfigSource>()

    /**
     * Keeps insertion order and allows duplicates. It is declared before init, so it already
     * exists when the state holder is added.
     */
    private val behaviours = mutableListOf<Behaviour>()
    private var stateHolder: StateHolder

    init {
        stateHolder = createStateHolder()
        addBehaviour(stateHolder)
    }

    private fun createStateHolder(): StateHolder {
        return StateHolder(primaryRepository, secondaryRepository)
    }

    override fun onStateUpdate(newState: ScreenState) {
        Logger.log("BaseNorvinoBehaviourViewModel", "updateState")

        // This runs before super.onStateUpdate, so currentState() is read before the base class
        // handles newState.
        behaviours.forEach { it.onStateUpdate(currentState(), newState) }
        // Only the first activatable behaviour is triggered, and only for matching states
        behaviours.filterIsInstance<ActivatableBehaviour>().firstOrNull()?.let {
            if (StateFilter.matches(newState.status)) it.activate()
        }
        super.onStateUpdate(newState)
    }

    /**
     * Returns the result of MutableList.add, which is always true for a list.
     */
    fun addBehaviour(behaviour: Behaviour): Boolean {
        return behaviours.add(behaviour)
    }

    /**
     * Returns the live backing list rather than a copy, so later additions show through.
     */
    fun getBehaviours(): List<Behaviour> {
        return behaviours
    }

    protected fun getStateHolder(): StateHolder {
        return stateHolder
    }

    fun getState(): LiveData<LiveState> {
        return stateHolder.liveState()
    }

}
