/*
 * Dialog base that owns the view model. onCreate asks the subclass for the model and restores
 * saved state only when a bundle exists. setState hands each ScreenState to the model before
 * storing it.
 */
package com.norvino.beneficiary.booking.checkout.dialogfragment

import android.os.Bundle
import state.ScreenState
import booking.checkout.base.BehaviourViewModel

abstract class BaseNorvinoViewModelDialogFragment<T : BehaviourViewModel> :
    BaseStatefulDialogFragment() {

    protected lateinit var model: T

    abstract fun createModel(): T

    override fun setState(state: ScreenState) {
        model.onStateUpdate(state)
        super.setState(state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = createModel()
        if (savedInstanceState != null) {
            model.restoreState(savedInstanceState)
        }
    }
    companion object
}
