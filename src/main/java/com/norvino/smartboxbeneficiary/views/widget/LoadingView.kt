/*
 * Shows an animated loading indicator in one of two layouts, replacing its own children each time
 * a mode is enabled. enableWebviewMode and enableBookingMode inflate a layout, build animators
 * through their setup method, then call startAnimations. The loading animator loops by restarting
 * itself from its end listener. In webview mode two fade animators hand off to each other to
 * rotate the hint text. Every listener checks the shared isStopped flag, so stopAnimations ends
 * all loops, and clear drops the animators so nothing runs until a mode is enabled again.
 */
package com.norvino.smartboxbeneficiary.views.widget

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.isIllustratedLoadingIndicatorEnabled
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "LoadingView"
        /**
         * Milliseconds a hint stays fully shown, applied as the start delay of every fade-out.
         */
        private const val HINT_MESSAGE_DURATION = 3000L
    }

    private var loadingAnimation: AnimatorSet? = null
    private var hintFadeOutAnimation: AnimatorSet? = null
    private var hintFadeInAnimation: AnimatorSet? = null
    private var hintMessageList: Array<String> = arrayOf()
    private var showHints: Boolean = false
    private var currentHintIndex: Int = 0
    // Set by stopAnimations: a cancelled animator also reports its end, which must not restart it.
    private var isStopped: Boolean = false

    /**
     * Cancels the current animators before the fields are replaced, so an old set is not left
     * looping against views that were just removed.
     */
    private fun setupWebviewAnimations() {
        stopAnimations()
        loadingAnimation =
            AnimatorInflater.loadAnimator(context.applicationContext, R.animator.webview_loading) as AnimatorSet
        loadingAnimation?.setTarget(findViewById<ImageView>(R.id.webview_location))
        loadingAnimation?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) = Unit
            // Restarting from the end callback makes the set loop indefinitely, whatever the
            // animator resource says about repeats.
            override fun onAnimationEnd(animation: Animator?) {
                if (!isStopped) loadingAnimation?.start()
            }

            override fun onAnimationCancel(animation: Animator?) = Unit
            override fun onAnimationStart(animation: Animator?) = Unit

        })

        hintFadeOutAnimation =
            AnimatorInflater.loadAnimator(context.applicationContext, R.animator.animation_fadeout) as AnimatorSet
        hintFadeInAnimation =
            AnimatorInflater.loadAnimator(context.applicationContext, R.animator.animation_fadein) as AnimatorSet

        // Hint cycle: wait 3000 ms, fade out, swap the text, fade in, then wait and fade out
        // again, until isStopped is set.
        hintFadeOutAnimation?.startDelay = HINT_MESSAGE_DURATION
        hintFadeOutAnimation?.setTarget(findViewById<FrameLayout>(R.id.loading_tip_container))
        hintFadeInAnimation?.setTarget(findViewById<FrameLayout>(R.id.loading_tip_container))

        hintFadeOutAnimation?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) = Unit
            // The text is swapped only while the container is faded out, so the change itself is
            // not visible.
            override fun onAnimationEnd(animation: Animator?) {
                if (isStopped) return
                updateHintMessage()
                hintFadeInAnimation?.start()
            }

            override fun onAnimationCancel(animation: Animator?) = Unit
            override fun onAnimationStart(animation: Animator?) = Unit
        })

        hintFadeInAnimation?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) = Unit
            override fun onAnimationEnd(animation: Animator?) {
                if (!isStopped) hintFadeOutAnimation?.start()
            }

            override fun onAnimationCancel(animation: Animator?) = Unit
            override fun onAnimationStart(animation: Animator?) = Unit

        })
    }

    /**
     * Runs the same self-restarting loop on the booking image; no hint animators are built for
     * this mode.
     */
    private fun setupBookingAnimations() {
        stopAnimations()
        loadingAnimation =
            AnimatorInflater.loadAnimator(context.applicationContext, R.animator.webview_loading) as AnimatorSet
        loadingAnimation?.setTarget(findViewById<ImageView>(R.id.booking_location))
        loadingAnimation?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) = Unit
            override fun onAnimationEnd(animation: Animator?) {
                if (!isStopped) loadingAnimation?.start()
            }

            override fun onAnimationCancel(animation: Animator?) = Unit
            override fun onAnimationStart(animation: Animator?) = Unit

        })
    }

    /**
     * Shows the hint at currentHintIndex and advances the index with wrap-around, so with three
     * hints the shown indices run 0, 1, 2, 0. There is no size check, so the list must hold at
     * least one entry.
     */
    private fun updateHintMessage() {
        val hintMessage = findViewById<TextView>(R.id.tip_text)
        hintMessage.text = hintMessageList[currentHintIndex].replacePlaceholders()
        currentHintIndex++
        if (currentHintIndex >= hintMessageList.size) {
            currentHintIndex = 0
        }
    }

    /**
     * Stopping first makes repeated calls restart cleanly. isStopped is cleared only after the
     * cancels, because their end callbacks arrive while it is still true and so restart nothing.
     */
    fun startAnimations() {
        stopAnimations()
        isStopped = false
        loadingAnimation?.start()

        if (showHints) {
            hintFadeOutAnimation?.start()
        }
    }

    /**
     * Listeners stay attached, so a later startAnimations can run these same animators again.
     */
    fun stopAnimations() {
        isStopped = true
        loadingAnimation?.cancel()
        hintFadeInAnimation?.cancel()
        hintFadeOutAnimation?.cancel()
    }

    /**
     * After this, startAnimations has nothing to start until a mode is enabled again and the
     * animators are rebuilt.
     */
    fun clear() {
        stopAnimations()

        hintFadeInAnimation?.removeAllListeners()
        hintFadeInAnimation = null

        hintFadeOutAnimation?.removeAllListeners()
        hintFadeOutAnimation = null

        loadingAnimation?.removeAllListeners()
        loadingAnimation = null;
    }

    fun enableWebviewMode() {
        removeAllViews()
        View.inflate(context, R.layout.webview_loading_container, this)
        // The hints are loaded before the animators are built. updateHintMessage below shows the
        // first hint at once, so the container is not empty during the first delay.
        hintMessageList = resources.getStringArray(R.array.hint_message_list)
        showHints = FirebaseRemoteConfiguration.isIllustratedLoadingIndicatorEnabled

        if (!showHints) {
            val hintContainer = findViewById<FrameLayout>(R.id.loading_tip_container)
            hintContainer.visibility = GONE
        } else {
            updateHintMessage()
        }
        setupWebviewAnimations()
        startAnimations()
    }

    fun enableBookingMode() {
        // Drops the previous mode's views, so the findViewById lookups in setup find only the
        // booking layout.
        removeAllViews()
        View.inflate(context, R.layout.booking_loading_container, this)
        setupBookingAnimations()
        startAnimations()
    }
}
