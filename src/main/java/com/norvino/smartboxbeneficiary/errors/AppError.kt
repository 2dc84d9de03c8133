/*
 * Exception carrying an error type, an optional code, a title resource, an optional message and
 * extra data, and a button label resource. getLocalizedMessage(context) maps the code to string
 * resources and falls back to a generic network error, while the no-argument override throws
 * instead. Equality and hashing compare all six fields.
 */
package com.norvino.smartboxbeneficiary.errors

import android.content.Context
import android.content.res.Resources
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.system.utilities.Log

open class AppError(
    val type: Type = Type.APP,
    val code: Any? = null,
    val title: Int,
    override val message: String? = null,
    val other: Any? = null,
    val yesButton: Int = R.string.ok
) : Exception(message) {

    enum class Type {
        HTTP,
        API,
        APP
    }

    /**
     * Always throws, because the resource lookup needs a Context.
     */
    override fun getLocalizedMessage(): String {
        throw UnsupportedOperationException("Please use getLocalizedMessage(context: Context) instead")
    }

    open fun getLocalizedMessage(context: Context): String {
        if (code != null) {
            // getIdentifier returns 0 when no string is named after the upper-cased code, and
            // getString(0) then throws NotFoundException, which the catch below handles.
            val resId =
                context.resources.getIdentifier(code.toString().toUpperCase(), "string", context.packageName)
            try {
                // Matching uses the upper-cased text, so an Int code 400 and a String "400" both
                // hit the first branch; "ac001" becomes "AC001", and its string is formatted with
                // other as its single argument.
                when (code.toString().toUpperCase()) {
                    "400" -> return context.getString(R.string.error_unexpected_network)
                    "500" -> return context.getString(R.string.error_service_unavailable)
                    "BK001" -> return context.getString(R.string.BK001)
                    "AC001" -> return context.getString(resId).format(other)
                    "null" -> return context.getString(R.string.error_unexpected_network)
                    else -> return context.getString(resId)
                }
            } catch (e: Resources.NotFoundException) {
                Log.w(TAG, "Localized message for error code '$code' not found.")
            }
        }
        // Reached when code is null or its string resource is missing.
        return "" + context.getString(R.string.error_unexpected_network)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppError) return false
        return type == other.type &&
                code == other.code &&
                title == other.title &&
                message == other.message &&
                this.other == other.other &&
                yesButton == other.yesButton
    }

    /**
     * Uses the same fields as equals, with each null adding 0, so equal errors hash equally.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (code?.hashCode() ?: 0)
        result = 31 * result + title
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (other?.hashCode() ?: 0)
        result = 31 * result + yesButton
        return result
    }

    override fun toString(): String =
        "AppError(type=$type, code=$code, title=$title, message=$message, other=$other, yesButton=$yesButton)"

    companion object {
        const val TAG = "AppError"
    }
}
