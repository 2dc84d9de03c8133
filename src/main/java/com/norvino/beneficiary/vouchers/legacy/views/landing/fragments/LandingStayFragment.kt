/*
 * Shows the landing screen for a stay voucher: it inflates a layout, styles the location and date
 * inputs, builds a spanned instant-booking explanation and keeps the views in step with a view
 * model. createViewModel builds a LandingStayViewModel scoped to this fragment that wraps the
 * activity-scoped LandingViewModel and the fragment's parameters. setupViews prepares static view
 * state. observeViewModel sends input clicks and touches to the view model and writes its box,
 * location filter and date text back into the views.
 */
package com.norvino.beneficiary.vouchers.legacy.views.landing.fragments

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import com.norvino.beneficiary.common_ui.utils.applyInsets
import com.norvino.smartboxbeneficiary.extensions.views.clicks
import com.norvino.beneficiary.common_ui.utils.sendToBack
import com.norvino.beneficiary.common_ui.utils.touchEvents
import com.norvino.beneficiary.data.local.UniverseCode
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.beneficiary.vouchers.legacy.views.landing.models.LandingFragmentParameters
import extensions.applyTo
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory as ViewModelFactory
import java.util.Locale
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import com.norvino.smartboxbeneficiary.R.color as ColorIds
import com.norvino.smartboxbeneficiary.R.dimen as DimenIds
import com.norvino.smartboxbeneficiary.R.drawable as DrawableIds
import com.norvino.smartboxbeneficiary.R.font as FontIds
import com.norvino.smartboxbeneficiary.R.layout as LayoutIds
import com.norvino.smartboxbeneficiary.R.string as StringIds
import com.norvino.smartboxbeneficiary.R.id as ViewIds
import spans.LetterSpacingSpan
import viewmodels.LandingStayViewModel
import viewmodels.LandingViewModel

class LandingStayFragment : LandingFragment<LandingStayViewModel>() {
    override fun createViewModel(): LandingStayViewModel {
        // The parameters are read into a local here because the factory lambda below runs later,
        // inside ViewModelProvider, and then uses the value captured at this point.
        val parametersCopy = parameters
        val parentLandingViewModel =
            ViewModelProvider(requireActivity()).get(LandingViewModel::class.java)
        // The factory lambda runs only when this fragment's store holds no LandingStayViewModel
        // yet. Otherwise the existing instance is returned and the lambda is skipped.
        return ViewModelFactory {
            LandingStayViewModel(requireActivity().application, parentLandingViewModel, parametersCopy)
        }.let {
            ViewModelProvider(this, it).get(LandingStayViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(LayoutIds.landing_fragment_stay_layout, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so the view is attached to the fragment and requireView inside
        // configureWindowInsets succeeds.
        configureWindowInsets(view)
    }

    /**
     * Intentionally empty; the stay screen adds nothing on resume.
     */
    override fun onResumeHook() {}

    override fun setupViews() {
        requireView().findViewById<EditText>(ViewIds.landing_fragment_location_input).apply {
            // The hint is uppercased by hand because the AllCaps filter only changes typed text,
            // not the hint.
            hint = getString(StringIds.voucher_landing_location_default).uppercase(Locale.getDefault())
            // The += builds a new array with AllCaps appended, so any filters already set on the
            // field are kept.
            filters += InputFilter.AllCaps()
            imeOptions = EditorInfo.IME_ACTION_DONE
            // setRawInputType sets only the keyboard's input type and leaves the key listener
            // alone, so the Done action set above is offered.
            setRawInputType(InputType.TYPE_CLASS_TEXT)
        }

        requireView().findViewById<EditText>(ViewIds.landing_fragment_date_text).apply {
            hint = getString(StringIds.voucher_landing_date_default).uppercase(Locale.getDefault())
            filters += InputFilter.AllCaps()
        }

        val constraintSet = ConstraintSet()
        constraintSet.applyTo(
            requireView().findViewById<ConstraintLayout>(ViewIds.landing_fragment_stay_group),
        ) {
            // The label's existing top constraint is cleared first. The connect below then pins
            // the label's top under the box name, offset by the dimension margin.
            it.clear(
                requireView().findViewById<ConstraintLayout>(ViewIds.landing_fragment_stay_group)
                    .findViewById<TextView>(ViewIds.landing_fragment_location_label).id,
                ConstraintSet.TOP,
            )
            it.connect(
                requireView().findViewById<ConstraintLayout>(ViewIds.landing_fragment_stay_group)
                    .findViewById<TextView>(ViewIds.landing_fragment_location_label).id,
                ConstraintSet.TOP,
                requireView().findViewById<ConstraintLayout>(ViewIds.landing_fragment_stay_group)
                    .findViewById<TextView>(ViewIds.landing_fragment_box_name).id,
                ConstraintSet.BOTTOM,
                resources.getDimensionPixelSize(DimenIds.landing_fragment_stay_location_label_margin_top),
            )
        }

        // show instant image
        val imageSpan = ImageSpan(requireContext(), DrawableIds.ic_instant_green, DynamicDrawableSpan.ALIGN_BASELINE)
        val instant = getString(StringIds.voucher_landing_instant_booking)
        // The two leading spaces matter. Index 0 is covered by the image span below, and index 1
        // leaves a gap before the text. The description's placeholder is filled with the
        // instant-booking label.
        val explanation = "  " + getString(StringIds.voucher_landing_instant_booking_description).replacePlaceholder("voucher_landing_instant_booking", instant)
        val spannableInstantExplanation = SpannableString(explanation)

        // The search ignores case and returns -1 if the label is absent, in which case only the
        // image span is applied. Example: for "  Instant booking available" and the label
        // "Instant", startInstant is 2 and the styled range is 2 to 9.
        val startInstant = explanation.indexOf(instant, 0, true)
        spannableInstantExplanation.setSpan(
            imageSpan,
            0,
            1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        if (startInstant >= 0) {
            // getFont can return null, and then no style span is added. StyleSpan takes only the
            // typeface's style flags, not the font itself.
            ResourcesCompat.getFont(requireContext(), FontIds.din_comp_medium)?.let {
                spannableInstantExplanation.setSpan(
                    StyleSpan(it.style),
                    startInstant,
                    startInstant + instant.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
            }

            spannableInstantExplanation.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), ColorIds.colorInstantBooking)),
                startInstant,
                startInstant + instant.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
            )

            // This range runs from index 1 to one before the end, so it spans the whole text
            // except the image character and the last character, not just the label.
            spannableInstantExplanation.setSpan(
                LetterSpacingSpan(0.2f),
                1,
                spannableInstantExplanation.length - 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
            )
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.landing_fragment_stay_group).findViewById<TextView>(ViewIds.landing_fragment_instant_explanation_label).run {
            // BufferType.SPANNABLE keeps the spans attached when the text is set.
            setText(spannableInstantExplanation, TextView.BufferType.SPANNABLE)
        }
    }

    override fun observeViewModel() {
        // Date-field touches pass through sendRootToBack before they reach the view model.
        // Location-field clicks and search-button clicks go straight through.
        viewModel.bindEvents(
            requireView().findViewById<View>(ViewIds.landing_fragment_location_input).clicks(),
            requireView().findViewById<View>(ViewIds.landing_fragment_date_text).touchEvents().map(::sendRootToBack),
            requireView().findViewById<View>(ViewIds.landing_fragment_location_search_button).clicks(),
        )
        // The observers are tied to viewLifecycleOwner, so they are removed when the view is
        // destroyed and re-added with a new view.
        viewModel.box.observe(viewLifecycleOwner) {
            applyBox(it)
        }
        viewModel.filterInformation.observe(viewLifecycleOwner) {
            applyLocationFilter(it)
        }
        viewModel.dateText.observe(viewLifecycleOwner) {
            applyDateText(it)
        }
    }

    private fun applyDateText(dateText: String?) {
        // A null date leaves the field's current text unchanged. A non-null date is uppercased to
        // match the field's AllCaps filter.
        dateText?.run {
            requireView().findViewById<EditText>(ViewIds.landing_fragment_date_text).apply {
                setText(uppercase(Locale.getDefault()))
            }
        }
    }

    private fun applyLocationFilter(filterInformation: FilterInformation?) {
        filterInformation?.let { locationFilter ->
            requireView().findViewById<EditText>(ViewIds.landing_fragment_location_input).apply {
                setText(locationFilter.searchTerm)
                // Moves the cursor to the end of the newly set search term.
                setSelection(text.length)
            }
        }
    }

    private fun applyBox(box: Box?) {
        box?.let {
            // A box without a main image passes null to setBoxImage.
            setBoxImage(it.mainImage?.getFullUrl(ItemImage.ImageSize.VOUCHER_INPUT))
            setBoxName(it.name)
            // takeIf yields STAY for a STAY box and null for any other type. setUniverseBackground
            // matches no branch for null, so the existing background stays. From here only the
            // multithematic branch can be reached.
            setUniverseBackground(UniverseCode.STAY.takeIf { _ -> it.type == Box.Type.STAY })
        }
    }

    /**
     * The when has no else branch, so a code that matches no branch, including null, leaves the
     * current drawable in place.
     */
    private fun setUniverseBackground(universeCode: UniverseCode?) {
        requireView().findViewById<ImageView>(ViewIds.landing_fragment_background).apply {
            when {
                universeCode == UniverseCode.ADVENTURE ->
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            DrawableIds.adventure,
                        ),
                    )

                universeCode == UniverseCode.GASTRONOMY ->
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            DrawableIds.gastronomy,
                        ),
                    )

                universeCode == UniverseCode.WELNESS ->
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            DrawableIds.wellness,
                        ),
                    )

                (universeCode == UniverseCode.MULTITHEMATIC) || (universeCode == UniverseCode.STAY) ->
                    setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            DrawableIds.multithematic,
                        ),
                    )
            }
        }
    }

    private fun configureWindowInsets(view: View) {
        ViewCompat.requestApplyInsets(view)
        // Makes the status bar transparent so the landing layout shows behind it.
        requireActivity().window.statusBarColor =
            ContextCompat.getColor(
                requireContext(),
                android.R.color.transparent,
            )
        val stayGroup = requireView().findViewById<View>(ViewIds.landing_fragment_stay_group)
        // Insets are applied to the stay group with top = false.
        stayGroup.applyInsets(top = false)
    }

    /**
     * The touch event itself is ignored. view? makes the call a no-op when the fragment has no
     * view.
     */
    private fun sendRootToBack(event: Any) {
        view?.sendToBack()
    }

    companion object {
        /**
         * The parameters are stored in the fragment arguments under "LandingFragment.PARAMETERS",
         * so they survive fragment recreation.
         */
        fun newInstance(landingFragmentParameters: LandingFragmentParameters): LandingStayFragment =
            LandingStayFragment().apply {
                arguments =
                    bundleOf("LandingFragment.PARAMETERS" to landingFragmentParameters)
            }
    }
}
