/*
 * Exception holding an optional error type, code, title, message and extra info, with an enum that
 * gives each field a fixed string key.
 */
package com.norvino.smartboxbeneficiary.errors

class NonFatalError(val errorType: AppError.Type? = null, val errorCode: String? = null, val errorTitle: String? = null, override val message: String? = null, val extraInfo: Any? = null) : Exception(message){

    enum class NonFatalKeys (val value: String) {
        ERROR_TYPE("errorType"),
        ERROR_CODE("code"),
        ERROR_TITLE("title"),
        ERROR_MESSAGE("message"),
        EXTRA_INFO("extraInformation")
    }
}
