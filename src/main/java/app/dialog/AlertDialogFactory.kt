/*
 * Builds an AlertDialog by running the caller's configuration block on a new builder.
 */
package app.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

class AlertDialogFactory : DialogFactory {
    override fun createDialog(context: Context, block: AlertDialog.Builder.() -> Unit): AlertDialog {
        val dialogBuilder = AlertDialog.Builder(context)
        block(dialogBuilder)
        // create() returns the dialog without showing it.
        val dialog = dialogBuilder.create()
        return dialog
    }
}
