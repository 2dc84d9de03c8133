/*
 * Opens SuccessScreenActivity with a title, a message and an analytics screen name, each stored as
 * a string extra under a key built from TAG.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.success.activities.SuccessScreenActivity

class OpenSuccessCommand(
    activity: Activity,
    title : String,
    message : String,
    analyticsScreenName : String
) : OpenActivityCommand<SuccessScreenActivity>(
    SuccessScreenActivity::class.java,
    activity,
    asBundle(title, message, analyticsScreenName)
) {

    companion object {
        /**
         * Key prefix: the keys come out as, for example,
         * "OpenActivityDetailCommand.SUCCESS_SCREEN_TITLE" and
         * "OpenActivityDetailCommand.ANALYTICS_SCREEN_NAME", and the receiving screen has to read
         * these exact strings.
         */
        const val TAG = "OpenActivityDetailCommand"
        const val SUCCESS_SCREEN_TITLE = "$TAG.SUCCESS_SCREEN_TITLE"
        const val SUCCESS_SCREEN_MESSAGE = "$TAG.SUCCESS_SCREEN_MESSAGE"
        const val SUCCESS_SCREEN_ANALYTICS_SCREEN_NAME = "$TAG.ANALYTICS_SCREEN_NAME"

        /**
         * Evaluated as a superclass constructor argument, so it uses only its parameters. Each
         * value goes in with putString under one of the three keys above.
         */
        fun asBundle(
            title : String,
            message : String,
            analyticsScreenName : String
        ) : Bundle {
            return Bundle().apply {
                putString(SUCCESS_SCREEN_TITLE, title)
                putString(SUCCESS_SCREEN_MESSAGE, message)
                putString(SUCCESS_SCREEN_ANALYTICS_SCREEN_NAME, analyticsScreenName)
            }
        }
    }
}
