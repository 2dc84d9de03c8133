/*
 * Asks the package manager whether the device declares a named system feature.
 */
package com.norvino.beneficiary.core.utils

import android.content.Context

class FeatureChecker(private val context: Context) {
    fun hasFeature(feature: String): Boolean =
        context.packageManager.hasSystemFeature(feature)
}
