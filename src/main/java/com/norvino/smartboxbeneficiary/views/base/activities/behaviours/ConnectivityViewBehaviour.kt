/*
 * Drives an offline bar that slides up from the bottom of an activity's layout while connectivity
 * is lost, and slides back down once it returns. setContentView inflates the bar into a root view
 * and hides it at once. Only after that does it start observing connectivity and dismiss clicks;
 * onResume does this setup itself if it has not run. showConnectivity and hideConnectivity animate
 * translationY and report completion through callbacks that advance the shared showing state,
 * which updateConnectivity reads to pick an animation. onNextScreenEvent slides the bar away
 * before handing the screen event to navigationBehaviour.
 */
package com.norvino.smartboxbeneficiary.views.base.activities.behaviours

import android.animation.Animator
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.NavigationBehaviour
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class ConnectivityViewBehaviour(
    val activity: AppCompatActivity,
    private val connectivityBehaviour: ConnectivityBehaviour,
    private val navigationBehaviour: NavigationBehaviour
) : SimpleActivityBehaviour() {

    /**
     * Set before the views are inflated. onResume uses it to avoid adding the bar twice, and
     * onNextScreenEvent uses it to avoid touching the lateinit views before setContentView.
     */
    private var isInitialized: Boolean = false
    private lateinit var offlineContainer: ViewGroup
    private lateinit var clickInterceptor: View
    private val resources: Resources = activity.resources

    /**
     * True after the dismiss button is tapped, and showConnectivity does nothing while it is set.
     * It is cleared when the network returns, when a forced update arrives and after navigation.
     */
    private var dismissedByUser = false
    /**
     * Set while the bar is leaving for navigation, so connectivity changes only update hasNetwork
     * and start no animation.
     */
    private var ignoreConnectivity = false

    private val compositeDisposable = CompositeDisposable()

    override fun initialize(rootView: ViewGroup) {
        setContentView(rootView)
    }

    override fun setContentView(rootView: ViewGroup) {
        isInitialized = true
        // Inflated with attachToRoot false and then added explicitly, so the returned view is the
        // bar's own root rather than rootView.
        val viewGroup = LayoutInflater.from(rootView.context).inflate(R.layout.offline_bottom_bar, rootView, false) as ViewGroup
        rootView.addView(viewGroup)
        this.offlineContainer = viewGroup.findViewById<ConstraintLayout>(R.id.offline_container)
        clickInterceptor = viewGroup.findViewById(R.id.click_interceptor)

        // Zero duration hides the bar at once. The observer and dismiss clicks are wired in the
        // end action, so no connectivity change can animate the bar before it reaches its hidden
        // position and showing becomes HIDDEN.
        hideConnectivity(duration = 0L) {
            Log.v(TAG, "Finished $activity hideConnectivity state was ${showing.toString()} now is State.HIDDEN")
            showing = State.HIDDEN

            connectivityBehaviour.getConnectivityWithForcedState().observe(activity, Observer {
                it?.let {
                    val (hasConnectivity, wasUpdated) = it

                    // A forced update clears an earlier user dismissal so the bar can reappear.
                    // clearUpdated consumes the flag so later emissions do not reset the dismissal
                    // again.
                    if (wasUpdated) {
                        dismissedByUser = false
                        connectivityBehaviour.clearUpdated()
                    }

                    hasNetwork = hasConnectivity
                    Log.d(TAG, "setContentView hasNetwork(${hasNetwork}) hasConnectivity(${hasConnectivity})")
                    if (!ignoreConnectivity) {
                        Log.v(TAG, "Finished $activity connectivityBehaviour.getConnectivityState() hasNetwork $hasNetwork hasConnectivity $hasConnectivity showing $showing")
                        updateConnectivity()
                    }
                }
            })

            // Tapping dismiss hides the bar and blocks further shows until dismissedByUser is
            // reset.
            offlineContainer.findViewById<ImageView>(R.id.offline_container_dismiss).clicksThrottle()
                .subscribe({
                    dismissedByUser = true
                    hideConnectivity {
                        Log.v(TAG, "Finished $activity hideConnectivity state was ${showing.toString()} now is State.HIDDEN")
                        showing = State.HIDDEN
                    }
                }, {
                    Log.v(TAG, "dismiss error", it)
                }).addTo(compositeDisposable)
        }
    }

    override fun onResume() {
        Log.d(TAG, "isInitialized($isInitialized)")
        if (!isInitialized) {
            val rootView = (activity as FragmentActivity).findViewById<ConstraintLayout>(R.id.base_layout_container)
            setContentView(rootView)
        }
        // Reapplies the last known hasNetwork, which also picks up changes that arrived while
        // ignoreConnectivity was set.
        updateConnectivity()
    }

    private fun showConnectivity(
        duration: Long = resources.getInteger(android.R.integer.config_shortAnimTime).toLong(),
        callback: (() -> Unit)? = null
    ) {
        Log.d(TAG, "showConnectivity dismissedByUser($dismissedByUser)")
        // When the bar is dismissed, the callback never runs, so showing stays HIDDEN or
        // DISAPPEARING.
        if (!dismissedByUser) {
            // The interceptor covers the screen while the bar moves in and is hidden again in
            // onAnimationEnd.
            clickInterceptor.setVisibilityOrGone(true)
            Log.d(TAG, "showConnectivity clickInterceptor(true)")
            showing = State.APPEARING
            var durationToEnd = duration

            // Scale the duration by the distance still left to travel
            val totalTranslation = offlineContainer.height.toFloat()
            if (totalTranslation != 0f) {
                val fraction = Math.abs(offlineContainer.translationY - totalTranslation) / totalTranslation
                // fraction is the share of the height already covered toward zero. Example: height
                // 100, translationY 25 and duration 200 give fraction 0.75, invertedFraction 0.25
                // and 50 ms, while a bar fully hidden at 100 gets the full 200 ms. A fraction
                // above 1 makes the duration 0.
                val invertedFraction = if (fraction > 1) 0f else 1f - fraction
                durationToEnd = (duration * invertedFraction).toLong()
            }

            Log.v(
                TAG,
                "Starting $activity to showConnectivity state was $showing now is State.APPEARING. Duration $duration. DurationToEnd $durationToEnd."
            )
            Log.v(
                TAG,
                "DurationToEnd: $durationToEnd " +
                        "offlineContainer.translationY: ${offlineContainer.translationY} " +
                        "offlineContainer.height.toFloat(): ${offlineContainer.height.toFloat()}"
            )

            // The start delay is added on every show, even when durationToEnd is 0.
            offlineContainer.animate()
                .setStartDelay(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                .translationY(0f)
                .setDuration(durationToEnd)
                .setListener(object : Animator.AnimatorListener {
                    // Set when a hide cancels this show, so that its callback does not run.
                    private var cancelled = false

                    // Android calls onAnimationEnd after onAnimationCancel as well, so the
                    // interceptor is always released and the cancelled flag alone decides whether
                    // the callback runs.
                    override fun onAnimationEnd(animation: Animator?) {

                        clickInterceptor.setVisibilityOrGone(false)
                        Log.d(TAG, "showConnectivity clickInterceptor(false) $activity $this")
                        if (!cancelled) callback?.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        Log.d(TAG, "showConnectivity onAnimationCancel")
                        cancelled = true
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        offlineContainer.setVisibilityOrGone(true)
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }
                })
                .start()
        } else {
            Log.v(
                TAG,
                "Not Starting $activity to showConnectivity due to dismissedByUser $dismissedByUser state was $showing now is State.APPEARING"
            )
        }
    }

    private fun hideConnectivity(
        initialState: State = State.DISAPPEARING,
        duration: Long = resources.getInteger(android.R.integer.config_shortAnimTime).toLong(),
        callback: (() -> Unit)? = null
    ) {
        Log.v(
            TAG,
            "Starting $activity to hideConnectivity state was $showing now is State.DISAPPEARING"
        )
        // showing changes before the animation starts, so updateConnectivity sees DISAPPEARING or
        // LEAVING while the bar is still moving.
        showing = initialState
        // Scale the duration by the distance still left to travel
        val totalTranslation = offlineContainer.height.toFloat()
        val fraction = Math.abs(offlineContainer.translationY - totalTranslation) / totalTranslation
        val correctedFraction = if (fraction < 0) 0f else fraction
        // fraction is the share of the height still to travel. Example: height 100, translationY
        // 40 and duration 200 give 0.6 and 120 ms, while a bar already at 100 gets 0 ms. With
        // height 0 the division gives NaN, which toLong turns into 0.
        val durationToEnd = (duration * correctedFraction).toLong()
        // Absolute move: the bar slides down to its hidden position, one full height below its shown position.
        offlineContainer.animate().translationY(offlineContainer.height.toFloat())
            .setListener(null)
            .setDuration(durationToEnd)
            .withEndAction {
                // withEndAction runs only when the hide finishes normally, so a hide cut short by
                // a new show never marks the bar hidden or runs the callback.
                offlineContainer.setVisibilityOrGone(false)
                callback?.invoke()
            }
            .start()
    }

    /**
     * Starts true, and showing starts VISIBLE, matching the bar before the initial hide; the
     * observer then overwrites hasNetwork with the real value.
     */
    private var hasNetwork = true
    private var showing = State.VISIBLE

    /**
     * Picks an animation from hasNetwork and showing. With network, a VISIBLE or APPEARING bar is
     * hidden; without it, a HIDDEN or DISAPPEARING bar is shown. A LEAVING bar, or one already
     * moving toward the target, starts nothing, and then callback is not invoked.
     */
    private fun updateConnectivity(callback: (() -> Unit)? = null) {
        Log.v(
            TAG,
            "updateConnectivity Finished $activity  hasNetwork $hasNetwork showing $showing"
        )
        if (hasNetwork) {
            if (dismissedByUser) {
                // Clearing the dismissal here means that losing the network again shows the bar
                // even if the user dismissed it earlier.
                dismissedByUser = false
            }
            if (showing == State.VISIBLE || showing == State.APPEARING) {
                hideConnectivity {
                    Log.v(
                        TAG,
                        "Finished $activity  hideConnectivity state was ${showing.toString()} now is State.HIDDEN"
                    )
                    showing = State.HIDDEN
                    callback?.invoke()
                }
            }

        } else {
            if (showing == State.HIDDEN || showing == State.DISAPPEARING) {
                showConnectivity {
                    Log.v(TAG, "Finished $activity  showConnectivity state was ${showing.toString()} now is State.VISIBLE")
                    showing = State.VISIBLE
                    callback?.invoke()
                }
            }
        }
    }

    /**
     * Returns true when it takes over the event: it hides the bar and calls goToScreen only after
     * the slide ends. While LEAVING or HIDDEN, or before setup, it returns false without
     * navigating.
     */
    override fun onNextScreenEvent(screenEvent: ScreenEvent): Boolean {
        Log.v(TAG, "onNextScreenEvent $activity state was $showing hasNetwork $hasNetwork")

        if ((showing == State.VISIBLE || showing == State.APPEARING || showing == State.DISAPPEARING) && isInitialized) {
            // Blocks touches for the whole exit so no further input reaches the screen before
            // navigation.
            clickInterceptor.setVisibilityOrGone(true)
            Log.d(TAG, "onNextScreenEvent clickInterceptor(true)")
            ignoreConnectivity = true
            hideConnectivity(State.LEAVING) {
                Log.v(
                    TAG,
                    "Finished $activity  hideConnectivity state was ${showing.toString()} now is State.HIDDEN"
                )
                showing = State.HIDDEN
                dismissedByUser = false
                // State is reset before navigating, so this activity starts again from a hidden
                // bar with connectivity updates handled.
                ignoreConnectivity = false

                navigationBehaviour.goToScreen(screenEvent)
                clickInterceptor.setVisibilityOrGone(false)
                Log.d(TAG, "onNextScreenEvent clickInterceptor(false)")
            }
            return true
        } else {
            dismissedByUser = false
            return false
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Only the dismiss subscription is held here; the LiveData observer is bound to the
        // activity lifecycle through observe(activity, ...).
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    /**
     * LEAVING is separate from DISAPPEARING so updateConnectivity neither hides nor shows the bar
     * while it exits for navigation.
     */
    enum class State { HIDDEN, DISAPPEARING, APPEARING, VISIBLE, LEAVING }

    companion object {
        const val TAG = "ConnectivityViewBehaviour"
    }
}
