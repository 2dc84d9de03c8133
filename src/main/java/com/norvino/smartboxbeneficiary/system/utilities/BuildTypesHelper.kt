/*
 * Holds the five build-type names, debug through qa, as compile-time string constants.
 */
package com.norvino.smartboxbeneficiary.system.utilities

object BuildTypesHelper {
	const val BuildTypeDebug = "debug"
	const val BuildTypeAlpha = "alpha"
	const val BuildTypeBeta = "beta"
	const val BuildTypeRelease = "release"
	const val BuildTypeQA = "qa"
}
