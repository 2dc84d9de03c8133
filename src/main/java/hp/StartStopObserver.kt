/*
 * Start and stop lifecycle callbacks, both empty by default and separately overridable.
 */
package hp

import androidx.lifecycle.LifecycleOwner

interface StartStopObserver {
    fun onStart(owner: LifecycleOwner) {}
    fun onStop(owner: LifecycleOwner) {}
}
