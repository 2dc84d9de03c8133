/*
 * Lets callers configure a dialog builder without constructing it.
 */
package app.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

interface DialogFactory {
    fun createDialog(context: Context, block: AlertDialog.Builder.() -> Unit): AlertDialog
}
