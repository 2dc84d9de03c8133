/*
 * Shows a refine-search form for stays, with a location field, a date field and a submit button.
 * The fragment is built through newInstance, which stores the search parameters in its arguments.
 * When the activity is created, those parameters and the activity-scoped RefineSearchViewModel are
 * combined into a RefineSearchStayViewModel. The three views' click streams are fed into it, and
 * its searchState is observed to refill the two text fields. A host activity that implements
 * RefineSearchHost is held from attach to detach and is told to go back once the exit animation
 * ends.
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
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norvino.smartboxbeneficiary.extensions.views.clicks
import com.norvino.smartboxbeneficiary.views.base.fragments.BaseFragment
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.model.RefineSearchParameters
import animations.AnimationEndHelper
import org.threeten.bp.LocalDate
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory as ViewModelFactory
import viewmodels.RefineSearchStayViewModel
import refinesearchviewmodels.RefineSearchViewModel
import refinesearchhost.RefineSearchHost
import com.norvino.smartboxbeneficiary.R

class RefineSearchStayFragment : BaseFragment() {
    /**
     * Set only when the activity implements RefineSearchHost and cleared in onDetach, so every
     * call on it goes through ?.
     */
    private var listener: RefineSearchHost? = null
    private var viewModel: RefineSearchStayViewModel? = null

    companion object {
        fun newInstance(refineSearchParameters: RefineSearchParameters): RefineSearchStayFragment {
            val fragment = RefineSearchStayFragment()
            // This key must match the one in readParameters, or that method throws.
            val arguments = bundleOf("RefineSearchActivity.parameters" to refineSearchParameters)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * This runs after onViewCreated, so the view!! calls in observeViewModel find a view. The view
     * model must be assigned first, because observeViewModel does nothing while viewModel is null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = createViewModel()
        observeViewModel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val activity = requireActivity()
        if (activity is RefineSearchHost)
            listener = activity
    }

    override fun onCreateAnimation(
        transit: Int,
        enter: Boolean,
        nextAnim: Int
    ): Animation? {
        // Enter transitions keep the default behaviour. Exit transitions load nextAnim and ask the
        // host to go back only when that animation ends.
        return if (enter) {
            super.onCreateAnimation(transit, enter, nextAnim)
        } else {
            AnimationUtils.loadAnimation(activity, nextAnim).
                also { AnimationEndHelper.setOnEnd(it) { listener?.onBackRequested() } }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_refine_search_layout, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tintIcons()
    }

    private fun observeViewModel() {
        viewModel?.bindInputs(
            view!!.findViewById<View>(R.id.refine_search_input_location).clicks(),
            view!!.findViewById<View>(R.id.refine_search_input_date).clicks(),
            view!!.findViewById<View>(R.id.refine_search_submit_button).clicks()
        )
        // Binding to viewLifecycleOwner stops updates once the view is destroyed, which
        // fillSearchFields needs because it dereferences view!!.
        viewModel?.searchState?.observe(
            this.viewLifecycleOwner,
            Observer { fillSearchFields(it.filterInformation.searchTerm, it.date) }
        )
    }

    private fun readParameters(): RefineSearchParameters {
        // Missing arguments and a missing key both end in this exception, so the fragment has to
        // be created through newInstance.
        return arguments?.getParcelable<RefineSearchParameters>("RefineSearchActivity.parameters")
            ?: throw Exception("Missing refine search arguments exception")
    }

    private fun createViewModel(): RefineSearchStayViewModel {
        // Scoped to the activity, so this is the same instance that the activity and its other
        // fragments get from an activity-scoped provider.
        val activityViewModel = ViewModelProvider(requireActivity()).get(RefineSearchViewModel::class.java)
        val parameters = readParameters()
        // The factory runs only when no RefineSearchStayViewModel is stored for this fragment yet.
        // A retained instance is returned as is, without re-reading the parameters.
        val factory = ViewModelFactory {
            RefineSearchStayViewModel(
                requireActivity().application,
                activityViewModel,
                parameters
            )
        }
        return ViewModelProvider(this, factory).get(RefineSearchStayViewModel::class.java)
    }

    private fun fillSearchFields(searchTerm: String?, date: LocalDate?) {
        view!!
            .findViewById<EditText>(R.id.refine_search_input_location)
            .setText(searchTerm?.takeIf(String::isNotEmpty)
                ?: getString(R.string.refine_search_location_default))
        // The date is formatted only when it is non-null. A null date shows the default date
        // string instead.
        val formattedDate = date?.let { viewModel?.formatDate(it) }
        view!!
            .findViewById<EditText>(R.id.refine_search_input_date)
            .setText(
                if (date == null) getString(R.string.refine_search_date_default)
                else formattedDate)
    }

    private fun tintIcons() {
        // Only API 23 and lower tint the icons here; later versions skip the whole block.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)  {
            val color = ContextCompat.getColor(requireContext(), R.color.color_primary_selector)
            val dateDrawable = resources.getDrawable(R.drawable.ic_calendar_landing, null)
            val locationDrawable = resources.getDrawable(R.drawable.ic_pin_location_white, null)
            // mutate() gives this wrapped drawable its own state, so the tint does not leak to
            // other users of the same drawable resource.
            val dateDrawableWrapped = DrawableCompat.wrap(dateDrawable).apply {
                mutate()
            }
            val locationDrawableWrapped = DrawableCompat.wrap(locationDrawable).apply {
                mutate()
            }
            DrawableCompat.setTint(dateDrawableWrapped, color)
            DrawableCompat.setTint(locationDrawableWrapped, color)
            // Sets the left drawable and clears the top, right and bottom ones.
            view!!
                .findViewById<EditText>(R.id.refine_search_input_date)
                .setCompoundDrawablesWithIntrinsicBounds(dateDrawableWrapped, null, null, null)
            view!!
                .findViewById<EditText>(R.id.refine_search_input_location)
                .setCompoundDrawablesWithIntrinsicBounds(locationDrawableWrapped, null, null, null)
        }
    }
}
