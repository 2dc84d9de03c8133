/*
 * Names three states, enabled, disabled or gone, for a view's visibility.
 */
package com.norvino.smartboxbeneficiary.views.boxoptions.viewmodels

enum class VisibilityStatus {
    ENABLED, DISABLED, GONE
}
