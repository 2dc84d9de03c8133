/*
 * Opens BoxDetailsBeforeActivity with a single Int in its Bundle that records how the screen was
 * reached. The constructor is private, so callers must go through the two factories, which fix the
 * value to 1 for the manual path and 2 for the auto path; asBundle stores it under TYPE_OF_OPEN.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity
import android.os.Bundle

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.boxdetailsbefore.activities.BoxDetailsBeforeActivity

class OpenBoxDetailsBeforeCommand private constructor(
        activity: Activity,
        typeOfOpen: Int
) :
        OpenActivityCommand<BoxDetailsBeforeActivity>(
                activityClass = BoxDetailsBeforeActivity::class.java,
                activity = activity,
                intentParams = asBundle(typeOfOpen)
        ) {

    companion object {
        const val TAG = "OpenBoxDetailsBeforeCommand"
        /**
         * Key under which the open type is stored; because it is public, a reader can use this
         * constant instead of repeating the string.
         */
        const val TYPE_OF_OPEN = "OpenBoxDetailsBeforeCommand.TYPE_OF_OPEN"

        fun openBoxDetailsBeforeScreenFromManual(activity: Activity): OpenBoxDetailsBeforeCommand{
            return OpenBoxDetailsBeforeCommand(activity, 1)
        }

        fun openBoxDetailsBeforeScreenFromAuto(activity: Activity): OpenBoxDetailsBeforeCommand{
            return  OpenBoxDetailsBeforeCommand(activity, 2)
        }
        /**
         * Example: openBoxDetailsBeforeScreenFromAuto(activity) calls this with 2, which gives a
         * Bundle whose only entry is TYPE_OF_OPEN -> 2.
         */
        fun asBundle(typeOfOpen: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt(TYPE_OF_OPEN, typeOfOpen)
            return bundle
        }
    }
}
