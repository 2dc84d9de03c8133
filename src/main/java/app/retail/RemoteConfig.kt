package app.retail

import com.norvino.smartboxbeneficiary.extensions.isInRetailMode
import com.norvino.smartboxbeneficiary.mainStore

/** Where the booking repository learns whether the app runs in a shop's retail mode. */
class RemoteConfig {
    fun isRetailMode(): Boolean = mainStore.state.isInRetailMode()
}
