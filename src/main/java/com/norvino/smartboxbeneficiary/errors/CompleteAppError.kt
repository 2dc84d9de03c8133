/*
 * AppError whose message can come from a fixed string resource: a non-null messageResId takes
 * precedence, otherwise AppError's code-based lookup applies.
 */
package com.norvino.smartboxbeneficiary.errors

import android.content.Context
import com.norvino.smartboxbeneficiary.R

class CompleteAppError(
    type: AppError.Type = AppError.Type.APP,
    code: Any? = null,
    title: Int,
    val messageResId: Int? = null,
    message: String? = null,
    other: Any? = null,
    yesButton: Int = R.string.ok
) : AppError(type, code, title, message, other, yesButton) {

    override fun getLocalizedMessage(context: Context): String =
            messageResId?.let { context.getString(it) } ?: super.getLocalizedMessage(context)
}
