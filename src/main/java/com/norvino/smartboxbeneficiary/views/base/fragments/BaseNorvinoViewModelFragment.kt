package com.norvino.smartboxbeneficiary.views.base.fragments

import android.app.Application
import android.os.Bundle
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoViewModel
import io.reactivex.disposables.CompositeDisposable
import tw.geothings.rekotlin.StoreSubscriber

/**
 * Fragment counterpart of BaseNorvinoViewModelActivity: it creates the model in onCreate and hands
 * it every store state while the fragment is resumed.
 */
abstract class BaseNorvinoViewModelFragment<T : BaseNorvinoViewModel> : BaseFragment(), StoreSubscriber<NorvinoState> {

    /**
     * Set in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var model: T
        protected set

    protected val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Null while the fragment is not attached to an activity.
     */
    protected val application: Application?
        get() = activity?.application

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = createViewModel()

        // Restores only when the fragment is being recreated.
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

    override fun onDestroy() {
        super.onDestroy()
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    abstract fun createViewModel(): T
}
