/*
 * Shows the personal-details step of an upsell booking: a form with terms and contact switches, a
 * call-to-action button and a price-breakdown area. The activity builds a CustomerDetailsViewModel
 * from two required intent extras. It then feeds click and switch-change streams into that view
 * model and observes its LiveData to set the toolbar title, enable the button, open bottom sheets
 * and swap in the price-breakdown fragment. The fragmentHelper used for sheets and fragments is
 * released and nulled in onDestroy, after which those display calls do nothing.
 */
package com.norvino.beneficiary.vouchers.legacy.views.upsellpersonaldetails.activities

import android.text.util.Linkify
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.common_ui.utils.hide
import com.norvino.beneficiary.common_ui.utils.setStepText
import com.norvino.beneficiary.data.vouchers.legacy.models.box.FullActivityId
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.CurrentActivityBooking
import com.norvino.beneficiary.data.vouchers.legacy.services.activity.model.BoxActivity
import com.norvino.beneficiary.data.vouchers.legacy.utils.Utils
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseFormInputActivity
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.fragments.PriceBreakdownFragment
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.models.PriceBreakdownFragmentParameters
import com.norvino.beneficiary.vouchers.legacy.views.widget.sourcebox.SourceBoxInfoBottomSheetParameters
import cp.BackPressHandler
import cp.DefaultBackPressHandler
import hz.ScrollViewBinder
import iz.ScrollViewWrapper
import jz.MovementMethods
import lh.HtmlUtils
import no.ToolbarStyler
import no.checkedChanges
import pp.FragmentHelper
import qp.ViewModelFactory
import sm.R
import ts.CustomerDetailsViewModel
import java.util.regex.Pattern

class UpsellPersonalDetailsActivity :
    BaseFormInputActivity<CustomerDetailsViewModel>(),
    PriceBreakdownFragment.PriceBreakdownListener {

    /**
     * Nullable so onDestroy can drop it; every use goes through ?. and becomes a no-op once it is
     * null.
     */
    private var fragmentHelper: FragmentHelper? = FragmentHelper("UpsellPersonalDetailsActivity", supportFragmentManager)

    /**
     * A close request is passed to the view model as a back press rather than handled here.
     */
    override fun onCloseRequested(){
        viewModel.onBackPressed()
    }

    override fun setupLayout() {
        setContentView(R.layout.activity_upsell_personal_details)
        // The open button starts hidden, and isPriceBreakdownOpen reads its visibility, so
        // action-bar clicks are filtered out while it stays hidden.
        hide(findViewById<ImageView>(R.id.upsell_activity_details_price_breakdown_open_button))
    }


    override fun createViewModel(): CustomerDetailsViewModel {
        // Both extras are required: if either is absent, an IllegalArgumentException is thrown
        // before any view model exists.
        val fullActivityId = intent.getParcelableExtra<FullActivityId>("BaseFormInputActivity.fullActivityId")
            ?: throw IllegalArgumentException("missing BaseFormInputActivity.fullActivityId")
        val currentActivityBooking = intent.getParcelableExtra<CurrentActivityBooking>("BaseFormInputActivity.currentActivityBooking")
            ?: throw IllegalArgumentException("missing BaseFormInputActivity.currentActivityBooking")

        // The factory lambda runs only when this activity's ViewModelStore has no
        // CustomerDetailsViewModel yet; otherwise the stored instance is returned and the new
        // extras are not used.
        return ViewModelProviders.of(
            this,
            ViewModelFactory {
                CustomerDetailsViewModel(
                    this.application,
                    fullActivityId ?: FullActivityId("", "", ""),
                    currentActivityBooking)
            })
            .get(CustomerDetailsViewModel::class.java)
    }

    override fun createNavigator(): BackPressHandler {
        return DefaultBackPressHandler(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        fragmentHelper?.release()
        fragmentHelper = null
    }

    override fun bindInputs() {
        super.bindInputs()
        viewModel.currentActivity.observe(this) { setActionBarTitle(it) }
        // The view model receives the CTA button clicks, the action-bar clicks that pass the
        // visibility filter, and a callback that clears the current focus.
        viewModel.bindCtaButton(
            findViewById<Button>(R.id.upsell_activity_details_cta_button).clicks(),
            findViewById<ConstraintLayout>(R.id.upsell_activity_details_action_bar)
                .clicks()
                .filter { isPriceBreakdownOpen(it) },
            { currentFocus?.clearFocus() })
        viewModel.bindTermsToggle(findViewById<Switch>(R.id.upsell_personal_details_terms_toggle).checkedChanges())
        viewModel.bindContactToggle(findViewById<Switch>(R.id.upsell_personal_details_contact_toggle).checkedChanges())
        // The button stays disabled (set in setupCtaButton) until this emits true.
        viewModel.ctaEnabled.observe(this) { updateCtaEnabled(it) }
        viewModel.sourceBoxInfoParameters.observe(this) { showSourceBoxInfo(it) }
        viewModel.priceBreakdownParameters.observe(this) { showPriceBreakdown(it) }
    }

    override fun setupViewModel() {
        setSupportActionBar(findViewById<Toolbar>(R.id.upsell_personal_details_toolbar))
        supportActionBar?.let { ToolbarStyler.applyStyle(it) }
    }

    override fun setupPhoneStep() {
        super.setupPhoneStep()
        setStepText(findViewById<TextView>(R.id.form_personal_details_step), viewModel.stepTitle)
        setupCtaButton()

        val termsUrl = viewModel.termsUrl
        // The terms URL is substituted into the string resource, and the result is rendered as
        // HTML, so links in it become spans.
        val termsText = getString(R.string.booking_terms_and_conditions, termsUrl)
        val termsTextView = findViewById<TextView>(R.id.upsell_personal_details_terms_text)
        termsTextView.text = HtmlUtils.fromHtml(termsText)
        termsTextView.movementMethod = MovementMethods.get()

        // Pattern.quote makes the whole formatted terms string match literally, so any regex
        // metacharacters in it are not treated as syntax. Linkify prefixes matches with the
        // "terms" scheme.
        val pattern = Pattern.compile(Pattern.quote(termsText))
        Linkify.addLinks(termsTextView, pattern, "terms")

        Utils.applyLinkStyle(termsTextView)

        ScrollViewBinder(ScrollViewWrapper(findViewById<ScrollView>(R.id.upsell_personal_details_scrollview)))
    }

    // Private Methods

    private fun setupCtaButton() {
        // The included action bar is made visible, and the button starts disabled with the "next"
        // label.
        findViewById<View>(R.id.upsell_personal_details_action_bar_included).visibility = View.VISIBLE
        val button = findViewById<Button>(R.id.upsell_activity_details_cta_button)
        button.isEnabled = false
        button.text = getString(R.string.next)
    }

    private fun setActionBarTitle(currentActivity: BoxActivity?) {
        // If the activity, its basic info or its title is null, the current toolbar title is left
        // unchanged.
        currentActivity?.basicInfo?.title?.let { supportActionBar?.title = it }
    }

    /**
     * The Unit argument only fits the click stream's element type. The result is true only when
     * the open button is visible.
     */
    private fun isPriceBreakdownOpen(unit: Unit): Boolean {
        return findViewById<ImageView>(R.id.upsell_activity_details_price_breakdown_open_button)
            .visibility == View.VISIBLE
    }

    private fun updateCtaEnabled(isEnabled: Boolean?) {
        // A null value from the LiveData is treated as disabled.
        findViewById<Button>(R.id.upsell_activity_details_cta_button)
            .isEnabled = isEnabled ?: false
    }

    private fun showSourceBoxInfo(it: SourceBoxInfoBottomSheetParameters) {
        fragmentHelper?.showBottomSheet(it)
    }

    private fun showPriceBreakdown(parameters: PriceBreakdownFragmentParameters?) {
        // Focus is cleared even when parameters is null. Only non-null parameters replace the
        // fragment in the container.
        currentFocus?.clearFocus()
        parameters?.let {
            fragmentHelper?.replaceFragment(
                findViewById<FrameLayout>(R.id.upsell_personal_details_fragment_container).id,
                it)
        }
    }

    companion object {

    }
}
