/*
 * App-wide ReKotlin state: the current error, loading, connectivity and animation flags, and flags
 * requesting OS-version, update and maintenance checks; defaults mean online, idle and error-free.
 */
package com.norvino.smartboxbeneficiary.state.states

import com.norvino.smartboxbeneficiary.errors.AppError

import tw.geothings.rekotlin.StateType

data class GlobalState(var error: AppError? = null, var isLoading: Boolean = false,
                       var mustCheckOperatingSystemVersion: Boolean = false,
                       var mustCheckUpdates: Boolean = false,
                       var mustCheckMaintenanceMode: Boolean = false,
                       var isConnected: Boolean = true,
                       var isAnimated: Boolean = false) : StateType
