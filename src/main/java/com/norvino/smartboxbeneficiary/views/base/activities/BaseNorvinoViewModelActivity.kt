/*
 * Creates the activity's view model in onCreate, restores and saves its state through the instance
 * Bundle, and forwards each new application state to it before the parent handles that state. Rx
 * subscriptions collected in disposables are disposed on destroy.
 */
package com.norvino.smartboxbeneficiary.views.base.activities

import android.os.Bundle

import com.norvino.smartboxbeneficiary.services.DeviceTokenPushService
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoViewModel

import io.reactivex.disposables.CompositeDisposable

abstract class BaseNorvinoViewModelActivity<T : BaseNorvinoViewModel> : BaseStatefulActivity(){
	companion object {
		private const val TAG = "BaseNorvinoViewModelActivity"
	}

	/**
	 * Set in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
	 */
	open lateinit var model: T
		protected set
	protected val disposables: CompositeDisposable = CompositeDisposable()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		model = createViewModel()

		if (savedInstanceState != null) {
			model.restoreInstanceState(savedInstanceState)
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		model.saveInstanceState(outState)
	}

	override fun newState(state: NorvinoState) {
		model.updateState(state)
		super.newState(state)
	}

	override fun onResume() {
		super.onResume()
		DeviceTokenPushService.resume(this)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Once disposed, the CompositeDisposable also disposes anything added to it afterwards.
		if(!disposables.isDisposed){
			disposables.dispose()
		}
	}

	abstract fun createViewModel() : T
}
