package com.norvino.smartboxbeneficiary.views.homepage.viewmodels

/**
 * Used when there is no network connection
 */
class NoNetworkException(message: String? = null) : Throwable(message)
