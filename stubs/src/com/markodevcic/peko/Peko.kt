// Stands in for Peko (com.markodevcic.peko), which no registry serves. Permissions are requested
// through the activity's ActivityResultRegistry.
package com.markodevcic.peko

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume

/**
 * Asks for runtime permissions from a suspending call: if all are already held it answers Granted
 * at once, otherwise it registers a RequestMultiplePermissions launcher under a new key on the
 * activity found by unwrapping the context and resumes when the result arrives. One shared flag
 * allows only one request at a time and is cleared in finally, even on cancellation.
 */
object Peko {

    private val requestInProgress = AtomicBoolean(false)
    private val requestCount = AtomicInteger()

    fun isRequestInProgress(): Boolean = requestInProgress.get()

    /**
     * Answers [PermissionResult.Granted] at once when every permission is already held; otherwise
     * shows the system dialog from the activity behind [context] (call it on the main thread).
     * Throws IllegalStateException when [context] belongs to no ComponentActivity, or when another
     * request is still running.
     */
    suspend fun requestPermissionsAsync(context: Context, vararg permissions: String): PermissionResult {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return PermissionResult.Granted(permissions.toList())

        val activity = context.findActivity()
                ?: throw IllegalStateException("Permissions can only be requested from an activity")
        check(requestInProgress.compareAndSet(false, true)) { "A permission request is already in progress" }
        val deniedBefore = missing.filter { activity.shouldShowRequestPermissionRationale(it) }

        return try {
            suspendCancellableCoroutine { continuation ->
                lateinit var launcher: ActivityResultLauncher<Array<String>>
                launcher = activity.activityResultRegistry.register(
                        "peko_request_${requestCount.incrementAndGet()}",
                        ActivityResultContracts.RequestMultiplePermissions()
                ) { results ->
                    launcher.unregister()
                    continuation.resume(toResult(activity, permissions.toList(), results, deniedBefore))
                }
                continuation.invokeOnCancellation { launcher.unregister() }
                launcher.launch(missing.toTypedArray())
            }
        } finally {
            requestInProgress.set(false)
        }
    }

    private fun toResult(
            activity: ComponentActivity,
            permissions: List<String>,
            results: Map<String, Boolean>,
            deniedBefore: List<String>
    ): PermissionResult {
        if (results.isEmpty()) return PermissionResult.Cancelled
        val denied = results.filterValues { granted -> !granted }.keys
        return when {
            denied.isEmpty() -> PermissionResult.Granted(permissions)
            denied.any { !activity.shouldShowRequestPermissionRationale(it) } ->
                PermissionResult.Denied.DeniedPermanently(denied)
            denied.any { it in deniedBefore } -> PermissionResult.Denied.NeedsRationale(denied)
            else -> PermissionResult.Denied.JustDenied(denied)
        }
    }

    private fun Context.findActivity(): ComponentActivity? = when (this) {
        is ComponentActivity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}
