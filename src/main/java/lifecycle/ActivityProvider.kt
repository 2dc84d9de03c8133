/*
 * Registers itself on the application when constructed. It then keeps a weak reference to the most
 * recently started or resumed activity and clears it when that same activity stops.
 * currentActivity resolves the reference and casts it, giving null when nothing is in front, the
 * activity was collected, or it is not a FragmentActivity.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

/**
 * Knows the activity in the foreground (the last one started and not yet stopped), so that
 * navigators can start screens and dialogs from it.
 */
class ActivityProvider(application: Application) : Application.ActivityLifecycleCallbacks {

    /**
     * Weak so that this application-wide object does not keep a finished activity in memory.
     */
    private var current: WeakReference<Activity>? = null

    val currentActivity: FragmentActivity?
        get() = current?.get() as? FragmentActivity

    fun currentActivity(): FragmentActivity? = currentActivity

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        // The identity check matters when a new screen starts before the old one stops. For
        // example, going from A to B: B starts, then A stops, and current stays B.
        if (current?.get() === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
