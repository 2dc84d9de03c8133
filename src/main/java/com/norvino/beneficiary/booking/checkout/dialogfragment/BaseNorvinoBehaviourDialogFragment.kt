/*
 * Dialog base that turns the view model's behaviour definitions into lifecycle callbacks and
 * routes each LiveState action the model emits to them. In onCreate the subclass factory builds
 * the callbacks, each receives onCreate, and only then is model.state observed. onDestroy passes
 * onDestroy to every callback and empties the list.
 */
package com.norvino.beneficiary.booking.checkout.dialogfragment

import android.os.Bundle
import app.connectivity.ActivityCallbacks
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import events.LiveState
import factories.BehaviourFactory
import booking.checkout.base.BehaviourViewModel

abstract class BaseNorvinoBehaviourDialogFragment<T : BehaviourViewModel> :
    BaseNorvinoViewModelDialogFragment<T>() {

    private lateinit var behaviourFactory: BehaviourFactory
    private val behaviours = mutableListOf<ActivityCallbacks>()

    fun addBehaviour(behaviour: ActivityCallbacks) = behaviours.add(behaviour)

    abstract fun createBehaviourFactory(): BehaviourFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs after super.onCreate, so model is already set by
        // BaseNorvinoViewModelDialogFragment; reading model.behaviours before that would hit an
        // uninitialised lateinit.
        behaviourFactory = createBehaviourFactory()

        // Initiate the fragment behaviours from our view model
        behaviourFactory.createBehaviours(model.behaviours).forEach(::addBehaviour)

        behaviours.forEach { it.onCreate(savedInstanceState) }

        observeActions()
    }

    override fun onDestroy() {
        super.onDestroy()

        behaviours.forEach { it.onDestroy() }
        // Clearing drops the references so the callbacks are not held after destruction.
        behaviours.clear()
    }

    private fun notifyBehaviours(action: LiveState) {
        Logger.log("NavigationDrawerActivity", "Received action type $action")

        behaviours.forEach { it.onResume() }

        // Stops at the first behaviour that handles the action
        behaviours.firstOrNull { it.onNextScreenEvent(action) }
    }

    private fun observeActions() = model.state.observe(this) { action ->
        action?.let(::notifyBehaviours)
    }

    companion object
}
