package address

import com.norvino.smartboxbeneficiary.routing.routes.OpenLoginCommand
import lifecycle.ActivityProvider

/**
 * Gets the buyer's address from their account: asks them to log in, after which the checkout
 * finds the details that the account left.
 */
class AddressService(private val activityProvider: ActivityProvider) {
    fun requestAddress() {
        activityProvider.currentActivity?.let { OpenLoginCommand(it).navigate() }
    }
}
