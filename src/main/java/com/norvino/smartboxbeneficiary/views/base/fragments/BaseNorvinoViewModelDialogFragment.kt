package com.norvino.smartboxbeneficiary.views.base.fragments

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoViewModel
import tw.geothings.rekotlin.StoreSubscriber

/**
 * Dialog counterpart of BaseNorvinoViewModelFragment: it creates the model in onCreate and hands
 * it every store state while the dialog is resumed.
 */
abstract class BaseNorvinoViewModelDialogFragment<T : BaseNorvinoViewModel> : DialogFragment(), StoreSubscriber<NorvinoState> {

    /**
     * Set in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var model: T
        protected set

    /**
     * Null while the dialog is not attached to an activity.
     */
    protected val application: Application?
        get() = activity?.application

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = createViewModel()

        // Restores only when the dialog is being recreated.
        if (savedInstanceState != null) {
            model.restoreInstanceState(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        model.saveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mainStore.subscribe(this)
    }

    override fun onPause() {
        mainStore.unsubscribe(this)
        super.onPause()
    }

    override fun newState(state: NorvinoState) {
        model.updateState(state)
    }

    abstract fun createViewModel(): T
}
