package com.norvino.beneficiary.booking.checkout.base

import android.os.Bundle
import behaviour.BehaviourFactory
import booking.checkout.base.BehaviourViewModel
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.views.base.activities.BaseActivity
import state.ScreenState

/**
 * A checkout screen: its view model, told when the screen shows or not, and its behaviour, which
 * turns the view model's LiveState events into navigation.
 */
abstract class BaseNorvinoBehaviourActivity<VM : BehaviourViewModel> : BaseActivity() {

    lateinit var viewModel: VM
        private set

    private lateinit var behaviour: app.connectivity.ActivityCallbacks

    abstract fun createViewModel(): VM

    /** The handling of the view model's LiveState events. */
    abstract fun createBehaviour(): BehaviourFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
        savedInstanceState?.let { viewModel.restoreInstanceState(it) }
        behaviour = createBehaviour().create()
        behaviour.onCreate(savedInstanceState)
        viewModel.getState().observe(this) { behaviour.onNextScreenEvent(it) }
        viewModel.errors().observe(this) { onError(it) }
        viewModel.onStateUpdate(ScreenState(ScreenState.Status.CREATED))
    }

    override fun onResume() {
        super.onResume()
        behaviour.onResume()
        viewModel.onStateUpdate(ScreenState(ScreenState.Status.RESUMED))
    }

    override fun onPause() {
        viewModel.onStateUpdate(ScreenState(ScreenState.Status.PAUSED))
        behaviour.onPause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveInstanceState(outState)
    }

    override fun onDestroy() {
        behaviour.onDestroy()
        super.onDestroy()
    }

    /** Shows an error the view model met, with the app's dialog. */
    open fun onError(error: AppError) {
        showMessage(getString(error.title), error.getLocalizedMessage(this), getString(com.norvino.smartboxbeneficiary.R.string.ok), null, true)
    }
}
