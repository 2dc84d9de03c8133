package com.norvino.beneficiary.vouchers.legacy.views.base.fragments

import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import com.norvino.smartboxbeneficiary.views.base.fragments.BaseFragment

/**
 * A fragment with a view model that keeps its state: the view model is made once the fragment is
 * created; once its view exists, the view is set up, then bound to the view model and observed.
 * When the view goes, its state (calendar listeners, animations) is cleared and reset.
 */
abstract class BaseStatefulNorvinoViewModelFragment<T : ViewModel> : BaseFragment() {

    protected lateinit var viewModel: T
        private set

    abstract fun createViewModel(): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
        setupExtraNightsView(view)
        bindViewModel()
        observeViewModel()
    }

    override fun onDestroyView() {
        clearCalendarState()
        onReset()
        super.onDestroyView()
    }

    protected fun getApplication(): Application? = activity?.application

    /** Sets up the fragment's view, before it is bound. */
    open fun onViewCreated(view: View) {}

    /** Sets up the extra nights part of the view. */
    open fun setupExtraNightsView(view: View) {}

    /** Hands the view's inputs to the view model. */
    open fun bindViewModel() {}

    /** Shows what the view model emits. */
    open fun observeViewModel() {}

    /** Told the page shown when the fragment is one of a pager's. */
    open fun onPageSelected(page: Int) {}

    /** Drops the calendar's listeners and animations, as its view goes. */
    open fun clearCalendarState() {}

    /** Resets what the fragment keeps of its view, as its view goes. */
    open fun onReset() {}
}
