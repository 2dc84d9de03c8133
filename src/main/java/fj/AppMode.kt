package fj

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.states.NorvinoState

/**
 * What checking the app's mode found: the mode is settled ([UPDATED]), or another mode is
 * suggested ([SUGGEST]).
 */
enum class ModeCheckResult { UPDATED, SUGGEST }

/**
 * The app's mode is the program's: an account (the shop's buyers) or a shop's retail device.
 */
private fun isRetailMode() = (mainStore.state as NorvinoState).authentication.isRetailMode

/** Resolves the mode, which the log-in settles in the program's store before any screen shows. */
class ModeResolver(private val stateStore: StateStore) {
    suspend fun resolve(): ModeCheckResult = ModeCheckResult.UPDATED.also { stateStore.lastResult = it }
}

/** Whether the screens of the shop may show in the current mode: not on a retail device. */
class ModeChecker {
    fun isValid(): Boolean = !isRetailMode()
}

/** Accepts a suggested mode as it is: the mode follows the log-in, not a choice made here. */
class ModeConfirmer {
    suspend fun confirm(): Boolean = true
}

/** Whether to remind the user of the mode: only on a retail device, where the shop is not offered. */
class ModeHandler {
    fun shouldNotify(): Boolean = isRetailMode()
}

/** The state the mode check keeps between screens: the mode it last found. */
class StateStore {
    var lastResult: ModeCheckResult? = null
}
