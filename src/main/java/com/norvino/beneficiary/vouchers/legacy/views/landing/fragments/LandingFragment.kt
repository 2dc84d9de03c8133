package com.norvino.beneficiary.vouchers.legacy.views.landing.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModel
import com.norvino.beneficiary.core.utils.ImageLoader
import com.norvino.beneficiary.vouchers.legacy.views.landing.models.LandingFragmentParameters
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.base.fragments.BaseFragment

/**
 * The landing of a box: its picture and name over where and when to go. Subclasses set up their
 * views, then observe their view model.
 */
abstract class LandingFragment<VM : ViewModel> : BaseFragment() {

    protected val parameters: LandingFragmentParameters by lazy {
        requireArguments().getParcelable<LandingFragmentParameters>(PARAMETERS)
            ?: throw IllegalArgumentException("missing $PARAMETERS")
    }

    protected val viewModel: VM by lazy { createViewModel() }

    abstract fun createViewModel(): VM

    abstract fun setupViews()

    abstract fun observeViewModel()

    /** Runs each time the landing comes back to the front. */
    abstract fun onResumeHook()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        onResumeHook()
    }

    protected fun setBoxImage(url: String?) {
        url?.let { ImageLoader.load(it, requireView().findViewById<ImageView>(R.id.landing_fragment_background)) }
    }

    protected fun setBoxName(name: String?) {
        requireView().findViewById<TextView>(R.id.landing_fragment_box_name).text = name
    }

    companion object {
        const val PARAMETERS = "LandingFragment.PARAMETERS"
    }
}
