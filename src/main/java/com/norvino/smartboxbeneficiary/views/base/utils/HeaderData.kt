/*
 * Holds a header's title as a string resource id only.
 */
package com.norvino.smartboxbeneficiary.views.base.utils

import androidx.annotation.StringRes

data class HeaderData(@StringRes val title: Int)
