/*
 * Base for commands that open a target class with bringToFrontFlags instead of caller-chosen
 * flags. Its three constructors mirror the activity, fragment and context forms of
 * OpenActivityCommand, forwarding the bundle and animations. No constructor accepts a flags
 * argument. The context form inherits the parent's zero animations.
 */
package com.norvino.smartboxbeneficiary.routing

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

abstract class OpenBringToFrontActivityCommand<T> : OpenActivityCommand<T> {

    @JvmOverloads
    constructor(activityClass: Class<T>, activity: Activity, intentParams: Bundle = Bundle(),
                enterAnimation: Int = android.R.anim.fade_in, exitAnimation: Int = android.R.anim.fade_out):
            super(activityClass, activity, intentParams, bringToFrontFlags, enterAnimation, exitAnimation)

    @JvmOverloads
    constructor(cls: Class<T>, fragment: Fragment, bundle: Bundle = Bundle(),
                enterAnimation: Int = android.R.anim.fade_in, exitAnimation: Int = android.R.anim.fade_out):
            super(cls, fragment, bundle, bringToFrontFlags, enterAnimation, exitAnimation)

    @JvmOverloads
    constructor(cls: Class<T>, context: Context, bundle: Bundle = Bundle()) : super(cls, context, bundle, bringToFrontFlags)
}
