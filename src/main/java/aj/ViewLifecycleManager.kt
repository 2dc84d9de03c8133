package aj

import android.app.Activity
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import events.UiEvent
import java.lang.ref.WeakReference

/**
 * A screen shown, with the title and the source that led to it.
 */
data class ShowScreen(val screen: UiEvent, val title: String, val source: String)

/**
 * Reports what the screen in front shows and answers (screens, answered messages) to analytics
 * while it is resumed; what comes while no screen is resumed waits for the next one.
 */
class ViewLifecycleManager(private val logger: Logger) {

    private var activity: WeakReference<Activity>? = null
    private val pending = mutableListOf<Any>()

    /** Shows [screen]; null shows nothing. */
    fun display(screen: UiEvent?) {
        screen?.let { dispatch(ShowScreen(it, "", "")) }
    }

    fun dispatch(event: Any) {
        val current = activity?.get()
        if (current == null) pending += event else report(current, event)
    }

    fun resume(activity: Activity) {
        this.activity = WeakReference(activity)
        pending.toList().also { pending.clear() }.forEach { report(activity, it) }
    }

    fun pause() {
        activity = null
    }

    fun stop() {
        activity = null
    }

    private fun report(activity: Activity, event: Any) {
        logger.i("Analytics", "${activity.javaClass.simpleName}: $event")
    }
}
