/*
 * Launches an Intent that a subclass builds, from whichever host the command was built with: a
 * Fragment, an Activity or a plain Context. The private primary constructor holds all three hosts
 * as nullable, and each public constructor fills exactly one of them. navigate asks createIntent
 * for the Intent, then hands it to openActivity. openActivity tries the fragment first, then the
 * activity, then the context. Enter and exit animation ids that are both zero leave the system
 * transition untouched, and the companion supplies preset flag combinations.
 */
package com.norvino.smartboxbeneficiary.routing

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.norvino.smartboxbeneficiary.system.utilities.Log

abstract class OpenIntentCommand private constructor(
    protected var activity: Activity? = null,
    protected var fragment: Fragment? = null,
    protected var context: Context? = null,
    protected val bundle: Bundle,
    protected val flags: Int,
    private val enterAnimation: Int,
    private val exitAnimation: Int,
) : IRouteCommand {

    /**
     * Because bundle and flags come before the required animation ids, a Kotlin caller can skip
     * them only by passing enterAnimation and exitAnimation by name.
     */
    @JvmOverloads
    constructor(
        contextActivity: Activity,
        bundle: Bundle = Bundle(),
        flags: Int = 0,
        enterAnimation: Int,
        exitAnimation: Int,
    ) : this(
        activity = contextActivity,
        bundle = bundle,
        flags = flags,
        enterAnimation = enterAnimation,
        exitAnimation = exitAnimation
    )

    @JvmOverloads
    constructor(
        contextFragment: Fragment,
        bundle: Bundle = Bundle(),
        flags: Int = 0,
        enterAnimation: Int,
        exitAnimation: Int,
    ) : this(
        fragment = contextFragment,
        bundle = bundle,
        flags = flags,
        enterAnimation = enterAnimation,
        exitAnimation = exitAnimation
    )

    @JvmOverloads
    constructor(
        contextObject: Context,
        bundle: Bundle = Bundle(),
        flags: Int = 0,
        enterAnimation: Int,
        exitAnimation: Int,
    ) : this(
        context = contextObject,
        bundle = bundle,
        flags = flags,
        enterAnimation = enterAnimation,
        exitAnimation = exitAnimation
    )

    /**
     * Create an [Intent] to use to open the activity in the command.
     *
     * If it returns null, no activity is opened.
     */
    abstract fun createIntent(): Intent?

    override fun navigate(requestCode: Int?, addSceneTransitionBundle: Boolean) {
        val intent = createIntent()

        // When the subclass returns null, nothing is launched and only a verbose log line is
        // written; requestCode and addSceneTransitionBundle are then unused.
        if (intent != null) {
            openActivity(intent, requestCode, addSceneTransitionBundle)
            Log.v("OpenActivityCommand", "navigate: Opening $intent")
        } else {
            Log.v("OpenActivityCommand", "navigate: No activity or fragment, not opening $intent")
        }
    }

    /**
     * Subclasses may override this. The fragment wins over the activity, and the context is used
     * only when neither is set.
     */
    open fun openActivity(
        intent: Intent,
        requestCode: Int?,
        addSceneTransitionBundle: Boolean,
    ) {
        // Used only as a flag: it stays null unless the fragment or activity branch ran, and that
        // decides whether the context fallback below fires.
        var success: Unit? = null
        // The lambda returns Unit, so the elvis below runs the activity branch only when fragment
        // is null. Inside apply, activity resolves to the fragment's own host activity, not this
        // command's activity field, which the fragment constructor leaves null.
        fragment?.let { fragment ->
            fragment.apply {
                // With addSceneTransitionBundle set, the scene-transition options are built from
                // the host activity and passed as the launch options bundle; otherwise null is
                // passed.
                val ignoredFragmentBundle = if (addSceneTransitionBundle) {
                    val options = ActivityOptions.makeSceneTransitionAnimation(activity)
                    options.toBundle()
                } else {
                    null
                }

                // A non-null requestCode routes the result back to this fragment's
                // onActivityResult; null makes a plain launch.
                if (requestCode != null) {
                    startActivityForResult(intent, requestCode, ignoredFragmentBundle)
                } else {
                    startActivity(intent, ignoredFragmentBundle)
                }
                // If only one id is nonzero, the other is still passed as zero, which means no
                // animation for that side.
                if (enterAnimation != 0 || exitAnimation != 0) {
                    activity?.overridePendingTransition(enterAnimation, exitAnimation)
                }
            }
            success = Unit
        } ?: activity?.let { activity ->
            activity.apply {
                // Here activity is the lambda parameter, so the options come from the command's
                // own activity.
                val ignoredActivityBundle = if (addSceneTransitionBundle) {
                    val options = ActivityOptions.makeSceneTransitionAnimation(activity)
                    options.toBundle()
                } else {
                    null
                }

                if (requestCode != null) {
                    startActivityForResult(intent, requestCode, ignoredActivityBundle)
                } else {
                    startActivity(intent, ignoredActivityBundle)
                }
                if (enterAnimation != 0 || exitAnimation != 0) {
                    overridePendingTransition(enterAnimation, exitAnimation)
                }
            }
            success = Unit
        }

        // Reached only for commands built with a Context; the activity path leaves success
        // non-null even when it launches nothing.
        if (success == null && context != null) {
            // Starting an activity from a non-activity context needs a new task
            intent.flags = intent.flags.or(Intent.FLAG_ACTIVITY_NEW_TASK)

            // No launch options are passed here. The fragment and activity paths pass only
            // the scene-transition options, or null.
            context?.startActivity(intent, null)
        }
    }

    companion object {
        const val LOG_TAG = "OpenIntentCommand"

        /**
         * Returns the same value as the constructors' default flags.
         */
        fun noFlags(): Int = 0

        /**
         * Bring the activity to the top of the current task.
         */
        val bringToFrontFlags: Int
            get() = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        /**
         * Clear everything in the current task and open a new task.
         */
        val destructiveFlags: Int
            get() = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    }
}
