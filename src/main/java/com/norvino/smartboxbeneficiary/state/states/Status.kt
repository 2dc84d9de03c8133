/*
 * Lists the three load states: failed, in progress and finished.
 */
package com.norvino.smartboxbeneficiary.state.states

/**
 * Utility enum
 */
enum class Status {
    FAILED,
    LOADING,
    LOADED
}
