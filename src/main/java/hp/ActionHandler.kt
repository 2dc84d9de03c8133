package hp

import vu.Component

/**
 * Both dispatchers default to no-op and must be called from a coroutine.
 */
interface ActionHandler: StartStopObserver {
    suspend fun dispatchComponent(component: Component) {}
    suspend fun dispatchName(name: String) {}
}
