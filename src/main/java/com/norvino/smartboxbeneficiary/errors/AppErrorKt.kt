/*
 * Extension functions that turn client and server API exceptions into AppError values. Client
 * messages are parsed as JSON Error bodies with the shared Moshi instance, and server errors keep
 * their status code and message.
 */
@file:JvmName("AppErrorKt")

package com.norvino.smartboxbeneficiary.errors

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.api.infrastructure.ClientException
import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.norvino.smartboxbeneficiary.api.infrastructure.ServerException
import com.norvino.smartboxbeneficiary.api.model.Error
import com.norvino.smartboxbeneficiary.system.utilities.Log

fun ClientException.asAppError(title: Int, other: Any? = null, yesButton: Int = R.string.ok): AppError {
    return if (this.message != null) {
        var err: Error? = Error("400", "")
        // If parsing throws, err keeps the default built above and only a debug log is written.
        try {
            val adapter = Serializer.moshi.adapter(Error::class.java)
            err = adapter.fromJson(this.message!!)
        } catch (ex: Exception) {
            Log.d("AppError", "ClientException Error parsing message -> ${message!!}")
        }
        // An error code of "400" replaces the caller's yesButton with retry.
        val buttonType = if(err!!.code == "400") R.string.retry else yesButton
        AppError(type = AppError.Type.API, code = err.code, title = title, message = err.message, other = other,yesButton = buttonType)
    } else {
        // With no body to parse, the result is an HTTP error with Int code 400, which maps to the
        // network error text.
        AppError(type = AppError.Type.HTTP, code = 400, title = title, yesButton = R.string.retry)
    }
}

fun ServerException.asAppError(title: Int, yesButton: Int = R.string.ok): AppError {
    return AppError(type = AppError.Type.API, code = statusCode, title = title, message = message, yesButton = yesButton)
}
