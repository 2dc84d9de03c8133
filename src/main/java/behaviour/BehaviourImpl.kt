package behaviour

import androidx.fragment.app.FragmentActivity
import app.checkout.ui.ScreenEventHandler
import app.connectivity.ActivityCallbacks
import jm.StateHolder
import org.koin.android.ext.android.getKoin
import state.LiveState

/**
 * What a checkout screen does with its view model's LiveState events: builds the handler that
 * navigates for them.
 */
fun interface BehaviourFactory {
    fun create(): ActivityCallbacks
}

/**
 * The default handling of the LiveState events ([ScreenEventHandler]), where [interceptor] may
 * take an event first.
 */
open class BehaviourImpl(
    private val activity: FragmentActivity,
    private val interceptor: ((LiveState) -> Boolean)? = null
) : BehaviourFactory {

    override fun create(): ActivityCallbacks =
        ScreenEventHandler(activity, StateHolder(activity.getKoin().get(), activity.getKoin().get()), interceptor)
}
