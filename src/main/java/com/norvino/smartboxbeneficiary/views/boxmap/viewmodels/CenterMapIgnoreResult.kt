/*
 * A completion callback for camera moves that ignores whether the move finished.
 */
package com.norvino.smartboxbeneficiary.views.boxmap.viewmodels

internal object CenterMapIgnoreResult: (Boolean) -> Unit {
    override fun invoke(finished: Boolean) {}
}
