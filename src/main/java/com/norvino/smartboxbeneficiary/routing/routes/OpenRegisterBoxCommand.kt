/*
 * Opens RegisterBoxLoginActivity with no extras. When clearStack is true the base command receives
 * OpenIntentCommand.destructiveFlags; otherwise it receives 0, so no extra flags are added.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.content.Context

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.routing.OpenIntentCommand
import com.norvino.smartboxbeneficiary.views.registerboxlogin.activities.RegisterBoxLoginActivity

class OpenRegisterBoxCommand : OpenActivityCommand<RegisterBoxLoginActivity> {
    constructor(activity: Activity, clearStack: Boolean = false) : super(
        RegisterBoxLoginActivity::class.java,
        activity,
        flags = if (clearStack) OpenIntentCommand.destructiveFlags else 0
    )

    /**
     * Accepts any Context, not only an Activity. An Activity argument still resolves to the more
     * specific constructor above.
     */
    constructor(context: Context, clearStack: Boolean = false) : super(
        RegisterBoxLoginActivity::class.java,
        context,
        flags = if (clearStack) OpenIntentCommand.destructiveFlags else 0
    )
}
