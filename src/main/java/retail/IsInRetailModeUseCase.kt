package retail

import com.norvino.smartboxbeneficiary.extensions.isInRetailMode
import com.norvino.smartboxbeneficiary.mainStore

/** Whether the app runs in a shop's retail mode (logged in for a store, not a beneficiary). */
class IsInRetailModeUseCase {
    operator fun invoke(): Boolean = mainStore.state.isInRetailMode()
}
