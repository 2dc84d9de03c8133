/*
 * Base dialog fragment that builds its behaviours from the view model through a factory supplied
 * by the subclass and forwards lifecycle and navigation events to them. In onCreate, the factory's
 * results are appended in the order returned, each behaviour is created, and then the model's
 * navigation LiveData is observed. Each non-null ScreenEvent first reaches every behaviour's
 * pre-hook, then goes to the behaviours in list order. onDestroy notifies each behaviour and
 * empties the list.
 */
package com.norvino.smartboxbeneficiary.views.base.fragments.behaviours

import android.os.Bundle
import androidx.lifecycle.Observer
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ActivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.fragments.BaseNorvinoViewModelDialogFragment
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel

abstract class BaseNorvinoBehaviourDialogFragment<T : BaseNorvinoBehaviourViewModel> : BaseNorvinoViewModelDialogFragment<T>() {

    companion object {
        const val TAG = "BaseNorvinoBehaviourFragment"
    }

    private val behaviours = mutableListOf<ActivityBehaviour>()

    private lateinit var behaviourFactory: ActivityBehaviourFactory

    fun addBehaviour(behaviour: ActivityBehaviour): Boolean = behaviours.add(behaviour)

    abstract fun getBehaviourFactory(): ActivityBehaviourFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        behaviourFactory = getBehaviourFactory()
        // map is used only for its side effect, and the factory's order sets which behaviour gets
        // first chance at each event.
        behaviourFactory.get(model.behaviours).map { addBehaviour(it) }
        behaviours.map { it.onCreate() }
        // Observing starts only after every behaviour has had onCreate, so no event reaches an
        // uncreated behaviour.
        initObservables()
    }

    private fun initObservables() {
        model.navigationLive.observe(this, Observer { action ->
            action?.let { getNextScreen(it) }
        })
    }

    private fun getNextScreen(screenEvent: ScreenEvent) {
        Log.d("NavigationDrawerActivity", "Received action type $screenEvent")
        // Every behaviour gets the pre-hook, including those that will not handle the event.
        behaviours.map { it.onPreNextScreenEvent() }
        // Stops at the first behaviour that handles the event
        behaviours.any { it.onNextScreenEvent(screenEvent) }
    }

    override fun onDestroy() {
        super.onDestroy()
        behaviours.map { it.onDestroy() }
        // Emptying the list stops a later onCreate on this instance from adding a second set.
        behaviours.clear()
    }
}
