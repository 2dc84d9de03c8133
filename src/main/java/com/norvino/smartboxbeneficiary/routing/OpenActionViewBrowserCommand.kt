/*
 * Opens a link in whatever app handles an ACTION_VIEW intent, using fade animations. The String
 * constructor parses the text into a Uri first. Launch goes through openActivity, which checks
 * that a handler exists before delegating.
 */
package com.norvino.smartboxbeneficiary.routing

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Utils

class OpenActionViewBrowserCommand(activity: Activity, val link: Uri) : OpenIntentCommand(activity, enterAnimation = android.R.anim.fade_in, exitAnimation = android.R.anim.fade_out) {

    constructor(activity: Activity, link: String): this(activity, Uri.parse(link))

    override fun createIntent(): Intent? {
        return Intent(Intent.ACTION_VIEW, link)
    }

    /**
     * Does nothing when activity is null. It launches through the base class only if
     * Utils.checkIntentAvailability accepts the intent, and otherwise logs an error naming the
     * intent.
     */
    override fun openActivity(intent: Intent, requestCode: Int?, isToIncludeBundle: Boolean) {
        this.activity?.let { activity ->
            if (Utils.checkIntentAvailability(activity, intent)) {
                super.openActivity(intent, requestCode, isToIncludeBundle)
            } else {
                Log.e(activity.toString(), "No activity to handle $intent")
            }
        }
    }

    companion object {
        const val TAG = "OpenActionViewBrowserCommand"
    }
}
