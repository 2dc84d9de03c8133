package com.norvino.smartboxbeneficiary.views.success.activities

/**
 * Title and message the success screen shows, kept in the navigation container state.
 */
data class SuccessContainer(val title: String, val message: String)
