/*
 * Contract for a navigation step, run with optional request code.
 */
package com.norvino.smartboxbeneficiary.routing

interface IRouteCommand {
    fun navigate(requestCode: Int? = null, addSceneTransitionBundle: Boolean = false)
}
