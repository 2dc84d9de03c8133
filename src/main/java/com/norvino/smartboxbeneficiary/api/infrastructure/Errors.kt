package com.norvino.smartboxbeneficiary.api.infrastructure

/**
 * Thrown for a 4xx response. The message is the raw response body, which holds the `{code, message}`
 * error that AppErrorKt parses.
 */
open class ClientException(message: String? = null, val statusCode: Int = -1) : RuntimeException(message)

/**
 * Thrown for any other unsuccessful response (5xx, or a status the client does not follow).
 */
open class ServerException(message: String? = null, val statusCode: Int = -1) : RuntimeException(message)
