/*
 * Keeps an ordered list of pluggable activity behaviours built by a subclass-supplied factory from
 * the view model's behaviour descriptions, and passes lifecycle, menu and navigation callbacks to
 * them in list order. In onCreate, the factory output goes through addBehaviour, each stored
 * behaviour gets onCreate, and observers are attached to the model's action and navigation
 * streams. Action events open update, deprecation or maintenance dialogs whose buttons call back
 * into the model, while screen events go to getNextScreen. setContentView wraps every screen
 * layout in a shared container that behaviours attach to.
 */
package com.norvino.smartboxbeneficiary.views.base.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem

import androidx.lifecycle.Observer

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.system.MaintenanceModeManager
import com.norvino.smartboxbeneficiary.system.OperatingSystemManager
import com.norvino.smartboxbeneficiary.system.UpdateManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.Action
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ActivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ConnectivityViewBehaviour
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.NavigationViewBehaviour
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.NavigationConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.models.action.DialogMaintenanceMode
import com.norvino.smartboxbeneficiary.views.base.models.action.DialogSystemVersionDeprecated
import com.norvino.smartboxbeneficiary.views.base.models.action.DialogUpdateVersion
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.Behaviour

import kotlinx.android.synthetic.main.base_activity_behaviour_layout.*

abstract class BaseNorvinoBehaviourActivity<T : BaseNorvinoBehaviourViewModel> : BaseNorvinoViewModelActivity<T>(){
	val TAG = "BaseNorvinoBehaviourActivity"

	// List order decides which behaviour gets the first chance in navigation and menu dispatch.
	private val behaviours = mutableListOf<ActivityBehaviour>()
	private lateinit var behaviourFactory: ActivityBehaviourFactory

	// Only one connectivity behaviour is kept; navigation behaviours are always appended
	fun addBehaviour(behaviour: ActivityBehaviour, index:Int? = null){
		// A behaviour that is neither connectivity nor navigation is neither stored nor
		// initialized.
		if(behaviour is ConnectivityViewBehaviour){
			// A second connectivity behaviour is dropped without being initialized, and the index
			// is honoured only for the first one.
			if(behaviours.filterIsInstance<ConnectivityViewBehaviour>().firstOrNull() == null){
				initialize(behaviour)

				if(index != null){
					behaviours.add(index, behaviour)
				}else{
					behaviours.add(behaviour)
				}
			}
		}else if(behaviour is NavigationViewBehaviour){
			initialize(behaviour)
			behaviours.add(behaviour)
		}
		Log.d(TAG, "behavioursSize(${behaviours.size})")
	}

	private fun initialize(behaviour: ActivityBehaviour){
		// The container exists only once the base layout has been set, so behaviours added before
		// setContentView are not initialized here; they get the container later through
		// setContentView.
		if(base_layout_container != null){
			behaviour.initialize(base_layout_container)
		}
	}

	fun updateBehaviourFactory(newBehaviours: List<Behaviour>, newBehaviourFactory: NavigationConnectivityBehaviourFactory) {
		// Replaces the whole set, so the one-connectivity rule applies only to the new behaviours.
		// The cast throws ClassCastException if the factory is not an ActivityBehaviourFactory.
		behaviours.clear()
		behaviourFactory = newBehaviourFactory as ActivityBehaviourFactory
		behaviourFactory.get(newBehaviours).forEach{
			addBehaviour(it)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// model is assigned by the parent's onCreate, so its behaviours can only be read after
		// super.onCreate.
		behaviourFactory = getBehaviourFactory()

		behaviourFactory.get(model.behaviours).forEach{
			addBehaviour(it)
		}

		behaviours.forEach{
			it.onCreate()
		}

		initObservables()
	}

	private fun initObservables(){
		model.actions.observe(this, Observer<Action> { action ->
			if(action != null) {
				Log.d(TAG, "action($action)")
				when(action){
					is DialogUpdateVersion -> {
						UpdateManager.showUpdateDialog(this@BaseNorvinoBehaviourActivity, action.state,
								{model.softUpdateButtonPress(it)},
								{model.hardUpdateButtonPress()}
						)
					}
					is DialogSystemVersionDeprecated -> {
						// The second callback closes this activity.
						OperatingSystemManager.showDeprecationDialog(this@BaseNorvinoBehaviourActivity, action.state,
								{model.deprecationDialogButtonPress()},
								{finish()}
						)
					}
					is DialogMaintenanceMode -> {
						MaintenanceModeManager.showMaintenanceModeDialog(this@BaseNorvinoBehaviourActivity, action.state,
								{model.maintenanceModeButtonPress()}
						)
					}
				}
			}
		})

		model.navigationLive.observe(this, Observer {screenEvent: ScreenEvent? ->
			if(screenEvent != null) {
				getNextScreen(screenEvent)
			}
		})
	}

	// The given layout is inflated into the container of the common behaviour layout
	override fun setContentView(layoutResID: Int) {
		super.setContentView(R.layout.base_activity_behaviour_layout)

		LayoutInflater.from(this).inflate(layoutResID, base_layout_container, true)

		Log.d(TAG, "behaviours($behaviours)")

		behaviours.forEach{
			it.setContentView(base_layout_container)
		}
	}

	fun getNextScreen(screenEvent: ScreenEvent) {
		Log.d("NavigationDrawerActivity", "Received action type $screenEvent")

		// Every behaviour is told first, and then dispatch stops at the first one that returns
		// true. For example, with [connectivity, navigation], a true from connectivity means
		// navigation never sees the event.
		behaviours.forEach{
			it.onPreNextScreenEvent()
		}

		for(behaviour in behaviours){
			if(behaviour.onNextScreenEvent(screenEvent)){
				break
			}
		}
	}

	override fun onResume() {
		super.onResume()
		behaviours.forEach {
			it.onResume()
		}
	}

	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		behaviours.forEach{
			it.onPostCreate(savedInstanceState)
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		behaviours.forEach{
			it.onConfigurationChanged(newConfig)
		}
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		// any stops at the first behaviour that returns true, and super is then skipped, so the
		// parent menu is used only when no behaviour claims it.
		return behaviours.any {
			it.onCreateOptionsMenu(menu)
		} || super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return  behaviours.any {
			it.onOptionsItemSelected(item)
		} || super.onOptionsItemSelected(item)
	}

	override fun onDestroy() {
		super.onDestroy()
		behaviours.forEach{
			it.onDestroy()
		}
		// Clearing after onDestroy leaves no behaviour to receive callbacks that arrive later.
		behaviours.clear()
	}

	abstract fun getBehaviourFactory(): ActivityBehaviourFactory
}
