/*
 * Converts any Throwable into an AppError with the given title and button. Server and client
 * exceptions go through their asAppError extensions; anything else becomes an APP error with the
 * throwable's message and no code.
 */
package com.norvino.smartboxbeneficiary.errors

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.api.infrastructure.ClientException
import com.norvino.smartboxbeneficiary.api.infrastructure.ServerException

object AppErrorFactory {

    fun from(error: Throwable, titleResourceString: Int, otherInfo: Any? = null, yesButton: Int = R.string.ok): AppError {
        return when (error) {
            is ServerException -> error.asAppError(titleResourceString, yesButton)
            is ClientException -> error.asAppError(titleResourceString, otherInfo, yesButton)
            else -> AppError(message = error.message, title = titleResourceString, other = otherInfo, yesButton = yesButton)
        }
    }

}
