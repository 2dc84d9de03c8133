/*
 * Starts the dialer, a browser or an email app from a context that need not be an activity. On any
 * thrown error it logs the error and, unless told not to, copies the target to the clipboard with
 * a toast. Each public method builds one intent and starts it, and all three share the same
 * fallback through the private clipboard helper.
 */
package com.norvino.beneficiary.core.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.smartboxbeneficiary.R.string as StringResources

@Suppress("TooGenericExceptionCaught")
class IntentLauncher(
    private val context: Context,
    private val logger: Logger,
) {
    private fun copyToClipboard(
        text: String,
        label: String,
        message: String,
    ) {
        // If the clipboard service is unavailable the copy is skipped, but the toast below still
        // shows.
        val clipboard = ContextCompat.getSystemService(context, ClipboardManager::class.java)
        val clip = ClipData.newPlainText(label, text)
        clipboard?.setPrimaryClip(clip)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun dialPhone(
        phoneNumber: String,
        copyOnFailure: Boolean = true,
    ) = try {
        val intent =
            Intent(Intent.ACTION_DIAL).apply {
                data = "tel:$phoneNumber".toUri()
                // NEW_TASK lets startActivity run from a non-activity context such as the
                // application context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        context.startActivity(intent)
    } catch (e: Throwable) {
        if (copyOnFailure) {
            copyToClipboard(
                text = phoneNumber,
                label = "sbx_dpo_phone_number",
                message = context.getString(StringResources.delete_account_copy_email),
            )
        }
        logger.e("IntentUtils", e)
    }

    fun openLink(
        link: String,
        copyOnFailure: Boolean = true,
    ) = try {
        val formatedLink =
            if (link.startsWith("http://") || link.startsWith("https://")) {
                link
            } else {
                "https://$link"
            }

        val intent =
            Intent(Intent.ACTION_VIEW).apply {
                data = formatedLink.toUri()
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        context.startActivity(intent)
    } catch (e: Throwable) {
        if (copyOnFailure) {
            copyToClipboard(
                text = link,
                label = "sbx_dpo_link",
                message = context.getString(StringResources.delete_account_copy_email),
            )
        }
        logger.e("IntentUtils", e)
    }

    fun sendEmail(
        to: String,
        subject: String,
        message: String,
        copyOnFailure: Boolean,
    ) = try {
        val intent =
            Intent(Intent.ACTION_SENDTO).apply {
                // Subject and body are percent-encoded so spaces, & or ? in them cannot break the
                // query; the address is inserted as given.
                data = "mailto:$to?subject=${Uri.encode(subject)}&body=${Uri.encode(message)}".toUri()
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        context.startActivity(intent)
    } catch (e: Throwable) {
        if (copyOnFailure) {
            copyToClipboard(
                text = to,
                label = "sbx_dpo_email",
                message = context.getString(StringResources.delete_account_copy_email),
            )
        }
        logger.e("IntentUtils", e)
    }

    companion object
}
