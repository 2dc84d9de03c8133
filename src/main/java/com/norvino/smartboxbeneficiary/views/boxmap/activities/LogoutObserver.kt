/*
 * When logout is signalled as true, shows the logout message with the activity's dialog listener
 * and marks My Boxes as the checked item.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import android.os.Handler

import androidx.lifecycle.Observer

import com.norvino.smartboxbeneficiary.R

class LogoutObserver(private val activity: BoxMapActivity) : Observer<Boolean?> {
    override fun onChanged(isLoggedOut: Boolean?) {
        if (isLoggedOut == true) {
            activity.showMessage(R.string.side_menu_log_out, R.string.side_menu_log_out_message, activity.getDialogClickListener())
            // Checking the item is posted, so it runs after this call returns.
            Handler().post {
                activity.setMyBoxesAsCheckedItem()
            }
        }
    }
}
