/*
 * Shows the location form used for boxes that are neither stays nor accommodations. It reads
 * RefineSearchParameters from its arguments and builds its own view model around the
 * activity-scoped RefineSearchViewModel. It then forwards location and submit clicks to that view
 * model and shows the search term from its state. The host is kept from onAttach to onDetach when
 * it implements RefineSearchHost, and onBackRequested is called on it when the exit animation
 * ends. onViewCreated prepares the views and onActivityCreated creates the view model and binds
 * it, so both rely on the view already existing.
 */
package com.norvino.beneficiary.vouchers.legacy.views.refinesearch.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import animations.doOnAnimationEnd
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.extensions.views.clicks
import com.norvino.beneficiary.core.utils.hide
import com.norvino.smartboxbeneficiary.views.base.fragments.BaseFragment
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.model.RefineSearchParameters
import refinesearchhost.RefineSearchHost
import refinesearchstates.RefineSearchState
import refinesearchviewmodels.RefineSearchNonStayViewModel
import refinesearchviewmodels.RefineSearchViewModel
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory

class RefineSearchNonStayFragment :
    BaseFragment() {

    /**
     * Null when the activity does not implement RefineSearchHost or after onDetach, so calls go
     * through ?.
     */
    private var listener: RefineSearchHost? = null
    /**
     * Null until onActivityCreated assigns it.
     */
    private var viewModel: RefineSearchNonStayViewModel? = null

    private fun readParameters(): RefineSearchParameters {
        // Missing arguments or a missing value under PARAMETERS_KEY throw an Exception.
        return arguments?.getParcelable<RefineSearchParameters>(PARAMETERS_KEY)
            ?: throw Exception("Missing refine search arguments exception")
    }

    private fun createViewModel(): RefineSearchNonStayViewModel {
        // This provider is scoped to the activity, so it resolves to the same
        // RefineSearchViewModel instance that the host activity keeps, and both screens share its
        // state.
        val refineSearchViewModel = ViewModelProvider(requireActivity()).get(RefineSearchViewModel::class.java)
        val parameters = readParameters()
        // This provider is scoped to the fragment. The parameters are read before the factory
        // runs, so missing arguments fail here.
        return ViewModelProvider(this, BaseViewModelFactory {
            RefineSearchNonStayViewModel(requireActivity().application, refineSearchViewModel, parameters)
        }).get(RefineSearchNonStayViewModel::class.java)
    }

    private fun setupLocationIcon() {
        // The date group is always hidden in this form.
        view!!.findViewById<View>(R.id.refine_search_date_group).hide()

        // The icon is tinted by hand only on API 23 and below.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            val color = ContextCompat.getColor(requireContext(), R.color.color_primary_selector)
            val drawable = DrawableCompat.wrap(resources.getDrawable(R.drawable.ic_pin_location_white, null))
            // Mutating first keeps the tint from reaching other users of the same drawable.
            drawable.mutate()
            DrawableCompat.setTint(drawable, color)
            view!!.findViewById<EditText>(R.id.refine_search_input_location).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
    }

    /**
     * Requires both the view and the view model to exist, so it must run after createViewModel in
     * onActivityCreated.
     */
    private fun bindObservers() = run {
        viewModel?.bindInputClicks(
            view!!.findViewById<View>(R.id.refine_search_input_location).clicks(),
            view!!.findViewById<View>(R.id.refine_search_submit_button).clicks())
        // Observing with viewLifecycleOwner stops updates when the view is destroyed.
        viewModel?.refineSearchState?.observe(viewLifecycleOwner, Observer<RefineSearchState> { state ->
            setLocationText(state.filterInformation.searchTerm)
        })
    }

    private fun setLocationText(text: String?) {
        view!!.findViewById<EditText>(R.id.refine_search_input_location)
            .setText(
                if (text.isNullOrEmpty()) {
                    getString(R.string.refine_search_location_default)
                } else {
                    text
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_refine_search_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = createViewModel()
        bindObservers()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Entering uses the default animation. Exiting loads nextAnim, the custom animation the
        // host sets on the transaction, and tells the host only once it ends, so a finish comes
        // after the slide-out.
        return if (enter) {
            super.onCreateAnimation(transit, true, nextAnim)
        } else {
            AnimationUtils.loadAnimation(activity, nextAnim).apply {
                doOnAnimationEnd {
                    listener?.onBackRequested()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only if the activity implements RefineSearchHost and stays null
        // otherwise.
        requireActivity().let {
            if (it is RefineSearchHost) {
                listener = it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLocationIcon()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so no host callback runs after detach.
        listener = null
    }

    companion object {
        /**
         * Stores the parameters under PARAMETERS_KEY, where readParameters expects them.
         */
        fun newInstance(refineSearchParameters: RefineSearchParameters) = RefineSearchNonStayFragment().apply {
            arguments = bundleOf(PARAMETERS_KEY to refineSearchParameters)
        }

        const val PARAMETERS_KEY: String = "RefineSearchNonStayFragment.parameters"
    }
}
