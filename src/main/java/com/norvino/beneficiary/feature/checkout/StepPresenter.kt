package com.norvino.beneficiary.feature.checkout

import kf.StatePersistence

/**
 * The presenter of a checkout step: it starts with the step and stops when the step leaves the
 * screen.
 */
interface StepPresenter<S> : StatePersistence<S> {
    fun stop() {}
}
