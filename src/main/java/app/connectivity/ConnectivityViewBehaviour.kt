/*
 * Hides a connectivity view with a slide animation before letting a screen event through, and is
 * used as one set of activity callbacks. onNextScreenEvent checks the state and the arming flag,
 * shows a click interceptor and runs animateState toward LEAVING. The animation's end action then
 * moves to HIDDEN, forwards the event to navigationBehaviour and hides the interceptor. The state,
 * flags, view references and animator are shared between these steps, and onDestroy cancels the
 * animation and drops the views.
 */
package app.connectivity

import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import androidx.appcompat.app.AppCompatActivity
import a40.a_2
import behaviour.ActivatableBehaviour
import behaviour.StateHolder
import com.norvino.beneficiary.core.utils.AnimatorUtils
import com.norvino.beneficiary.core.utils.setVisible
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import designsystem.R
import navigation.LiveState
import kotlin.math.abs

class ConnectivityViewBehaviour(
    val activity: AppCompatActivity,
    private val connectivityBehaviour: ActivatableBehaviour,
    private val navigationBehaviour: StateHolder,
) :
    DefaultActivityCallbacks() {

    companion object {
        private const val TAG = "ConnectivityViewBehaviour"
    }

    /**
     * Only VISIBLE, APPEARING and DISAPPEARING let an armed interceptor take a screen event;
     * LEAVING covers the hide that comes before navigation, and HIDDEN marks its end.
     */
    enum class ConnectivityState {
        HIDDEN,
        DISAPPEARING,
        APPEARING,
        VISIBLE,
        LEAVING,
    }

    private var connectivityView: ViewGroup? = null
    private var clickInterceptor: View? = null
    private val resources = activity.resources
    private var animator: ViewPropertyAnimator? = null
    private var leaving = false
    /**
     * Must be true for onNextScreenEvent to intercept anything.
     */
    private var clickInterceptorArmed: Boolean = false
    private var interceptorEngaged = false
    private var hasNetwork: Boolean = true
    private var state: ConnectivityState = ConnectivityState.VISIBLE

    private val disposables = a_2()

    /**
     * Sets the new state and slides the view down by its own height, scaling the duration by the
     * share of the distance still left; for example, height 100 and translationY 40 leave 60 to
     * travel, giving factor 0.6 and 60% of the duration.
     */
    private fun animateState(
        state: ConnectivityState =ConnectivityState.DISAPPEARING,
        duration: Long = resources.getInteger(R.integer.config_short_animation_time).toLong(),
        onEnd: (() -> Unit)? = null
    ) {
        Logger.info(TAG,"Starting $activity to hideConnectivity state was ${this.state} now is State.DISAPPEARING")
        this.state = state

        // Scale the duration by the distance the view still has to travel
        val animationHeight = connectivityView?.height?.toFloat()
        val animationFactor = if (animationHeight != null && connectivityView != null) {
            val traveledSoFarWithinRange = abs(connectivityView!!.translationY - animationHeight)
            (traveledSoFarWithinRange / animationHeight).let { if (it < 0) 0f else it }
        } else {
            0f
        }
        animator = connectivityView?.animate()
            ?.translationY(animationHeight ?: 0f)
            ?.setDuration(((duration.toFloat()) * animationFactor).toLong())
            ?.withEndAction { onHideAnimationEnd(onEnd) }

        animator?.start()
    }

    /**
     * The view is hidden before onEnd runs, so it is already gone when the callback navigates.
     */
    private fun onHideAnimationEnd(onEnd: (() -> Unit)?) {
        connectivityView.setVisible(false)
        onEnd?.invoke()
    }
    override fun onDestroy() {
        super.onDestroy()

        // Cancelling keeps the pending end action, which would navigate and toggle views, from
        // running on a destroyed activity.
        animator?.cancel()
        animator?.let { AnimatorUtils.removeListeners(it)  }
        animator?.let { AnimatorUtils.removeEndAction(it) }
        connectivityView = null
        clickInterceptor = null
        if (!disposables.isDisposed) disposables.dispose()
    }

    override fun onNextScreenEvent(screenEvent: LiveState): Boolean {
        var handled = false
        Logger.info(TAG,"onNextScreenEvent $activity state was $state hasNetwork $hasNetwork")
        // In LEAVING or HIDDEN, or when the interceptor is not armed, the event is left to the
        // caller, so a second event during the hide returns false.
        if ((state == ConnectivityState.VISIBLE || state == ConnectivityState.APPEARING
                    || state == ConnectivityState.DISAPPEARING) && clickInterceptorArmed
        ) {
            // Hide the connectivity view first and forward the event once it is gone
            clickInterceptor.setVisible(true)
            Logger.debug(TAG,"onNextScreenEvent clickInterceptor(true)")
            interceptorEngaged = true
            handled = true
            animateState(
                ConnectivityState.LEAVING, onEnd = {
                    Logger.info(TAG, "Finished $activity  hideConnectivity state was $state now is State.HIDDEN")
                    state = ConnectivityState.HIDDEN
                    leaving = false
                    interceptorEngaged = false
                    navigationBehaviour.navigate(screenEvent)
                    clickInterceptor.setVisible(false)
                    Logger.debug(TAG,"onNextScreenEvent clickInterceptor(false)")
                })
        } else {
            leaving = false
        }

        return handled
    }
}
