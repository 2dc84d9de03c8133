/*
 * Handles the logout confirmation dialog. The positive button dismisses it and dispatches a logout
 * action to the main store, and the negative button cancels it.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.activities

import android.content.DialogInterface

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions

object LogoutClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Any other button does nothing.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog?.dismiss()
                mainStore.dispatch(AuthenticationActions.logout())
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog?.cancel()
            }
        }
    }
}
