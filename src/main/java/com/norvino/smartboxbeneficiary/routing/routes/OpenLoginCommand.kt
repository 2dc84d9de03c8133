/*
 * Builds a command that opens LoginActivity, passing an optional integer under TYPE_OF_OPEN in its
 * extras; the two factories fix that integer at 1 or 2.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.login.activities.LoginActivity

class OpenLoginCommand(activity: Activity, type: Int? = null) : OpenActivityCommand<LoginActivity>(
    LoginActivity::class.java,
    activity,
    asBundle(type)
) {
    companion object {
        const val TAG = "OpenLoginCommand"
        const val TYPE_OF_OPEN = "${TAG}.TYPE_OF_OPEN"

        fun openLoginCommandFromManual(activity: Activity): OpenLoginCommand {
            return OpenLoginCommand(activity, 1)
        }

        fun openLoginCommandFromAuto(activity: Activity): OpenLoginCommand {
            return OpenLoginCommand(activity, 2)
        }

        /**
         * A null type adds no key and leaves the bundle empty, so Bundle.getInt on the receiving
         * side would fall back to its default of 0.
         */
        fun asBundle(type: Int?) = Bundle().apply {
            type?.let {
                putInt(TYPE_OF_OPEN, it)
            }
        }
    }
}
