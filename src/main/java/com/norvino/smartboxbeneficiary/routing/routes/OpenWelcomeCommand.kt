/*
 * Opens WelcomeActivity through OpenDestructiveActivityCommand, starting from either an Activity
 * or a plain Context.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.content.Context

import com.norvino.smartboxbeneficiary.routing.OpenDestructiveActivityCommand
import com.norvino.smartboxbeneficiary.views.welcome.activities.WelcomeActivity

class OpenWelcomeCommand : OpenDestructiveActivityCommand<WelcomeActivity> {

    constructor(activity: Activity) : super(
        WelcomeActivity::class.java,
        activity
    )

    /**
     * Activity is a Context subclass, so Kotlin overload resolution sends an Activity argument to
     * the constructor above. This one receives the other Contexts.
     */
    constructor(context: Context) : super(
        WelcomeActivity::class.java,
        context
    )

}
