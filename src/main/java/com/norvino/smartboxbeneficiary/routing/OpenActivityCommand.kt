/*
 * Builds an explicit intent for a target class from whichever host the command was created with:
 * an activity, a fragment or a plain context. Each constructor stores the host, extras bundle,
 * flags and animations in OpenIntentCommand. The context form passes zero for both animations.
 * createIntent later picks a host, copies the stored flags and extras onto the intent, and returns
 * null when no host is set.
 */
package com.norvino.smartboxbeneficiary.routing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

open class OpenActivityCommand<T> : OpenIntentCommand {

    /**
     * Class the intent is addressed to, fixed at construction.
     */
    private val targetClass: Class<T>

    @JvmOverloads
    constructor(activityClass: Class<T>, activity: Activity, intentParams: Bundle = Bundle(),
                flags: Int = 0, enterAnimation: Int = android.R.anim.fade_in, exitAnimation: Int = android.R.anim.fade_out):
            super(activity, intentParams, flags, enterAnimation, exitAnimation) {
        targetClass = activityClass
    }

    @JvmOverloads
    constructor(clazz: Class<T>, contextFragment: Fragment, bundle: Bundle = Bundle(), flags: Int = 0,
                enterAnimation: Int = android.R.anim.fade_in, exitAnimation: Int = android.R.anim.fade_out):
            super(contextFragment, bundle, flags, enterAnimation, exitAnimation) {
        targetClass = clazz
    }

    @JvmOverloads
    constructor(clazz: Class<T>, contextObject: Context, bundle: Bundle = Bundle(), flags: Int = 0) :
            super(contextObject, bundle, flags, 0, 0) {
        targetClass = clazz
    }

    override fun createIntent(): Intent? {
        // Order matters: an activity wins over a fragment, and a fragment wins over a context. For
        // a fragment, the host used is the fragment's current activity.
        val activity = when {
            this.activity != null -> this.activity
            this.fragment != null -> this.fragment?.activity
            this.context != null -> this.context
            else -> return null
        }
        val intent = Intent(activity, targetClass).apply {
            // Assigning the flags replaces any flags the intent had rather than adding to them.
            flags = this@OpenActivityCommand.flags
            putExtras(bundle)
        }
        return intent
    }

    companion object {
        const val LOG_TAG = "OpenActivityCommand"
    }
}
