/*
 * A lifecycle observer that also takes components or names through no-op suspend defaults.
 */
package hp

import com.norvino.smartboxbeneficiary.api.model.Component

interface ActionHandler: StartStopObserver {
    suspend fun dispatchComponent(component: Component) {}
    suspend infix fun dispatchName(name: String) {}
}
