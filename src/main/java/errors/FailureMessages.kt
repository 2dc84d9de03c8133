package errors

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import failures.Failure

/**
 * The failure's message in the user's language: the text of the backend's error code, as the
 * program's screens show it.
 */
fun Failure.format(context: Context): String =
    AppErrorFactory.from(cause, R.string.error_title).getLocalizedMessage(context)

/**
 * Shows [message] in a dialog titled [title], closed with OK.
 */
fun Fragment.showError(@StringRes title: Int, message: String) {
    AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.ok, null)
        .show()
}
