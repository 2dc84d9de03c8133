/*
 * Shows the billing-details form as step 2 of 2 of an upsell booking, sends each input's text and
 * focus events to the view model, and draws the view model's outputs back onto the views. onCreate
 * runs in a fixed order: it inflates the layout, sets up the toolbar and scrolling, then the
 * subtitle and the disabled CTA, then bindViewModel, which needs the views to exist. Data flows
 * one way: the view model emits nullable error resource ids, an enable flag and events, and the
 * activity only renders them. The country picker and the other fragment callbacks pass their
 * results straight back into the same view model.
 */
package com.norvino.beneficiary.vouchers.legacy.views.upsellbillingdetails.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputLayout
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.common_ui.utils.focusChanges
import com.norvino.beneficiary.common_ui.utils.gone
import com.norvino.beneficiary.common_ui.utils.visible
import com.norvino.beneficiary.common_ui.view.FixedTextInputEditText
import com.norvino.beneficiary.data.user.models.UserBillingDetailsInfo
import com.norvino.beneficiary.data.vouchers.legacy.models.box.FullActivityId
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.CurrentActivityBooking
import com.norvino.beneficiary.data.vouchers.legacy.services.activity.model.BoxActivity
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.fragments.PriceBreakdownFragment
import com.norvino.beneficiary.vouchers.legacy.views.upsellbillingdetails.fragments.CountryPickerBottomSheetFragment
import cp.BackPressHandler
import cp.DefaultBackPressHandler
import hz.ScrollBehaviour
import iz.ScrollViewAdapter
import ms.CountryPickerListener
import no.ToolbarStyler
import no.textChanges
import ns.UpsellBillingDetailsViewModel
import pp.FragmentNavigator
import qp.BaseViewModelFactory
import sm.R
import tk.PlaceholderUtils
import tk.setTextViewUsing

/**
 * Implements the country picker and price breakdown listener interfaces, so fragments opened from
 * this screen can report back through onCountrySelected and onCloseRequested.
 */
class UpsellBillingDetailsActivity :
    BaseNorvinoBehaviourActivity<UpsellBillingDetailsViewModel>(), CountryPickerListener,
    PriceBreakdownFragment.PriceBreakdownListener {

    /**
     * Nullable so that onDestroy can release and drop it; after that, the observers'
     * openBottomSheet and openFragment calls are skipped by the safe calls.
     */
    private var fragmentNavigator: FragmentNavigator? = FragmentNavigator(
        UpsellBillingDetailsActivity::class.java.simpleName, supportFragmentManager
    )

    /**
     * The CTA starts disabled, and only isContinueEnabledLiveData, through setCtaEnabled, turns it
     * on.
     */
    private fun setupCtaButton() {
        findViewById<View>(R.id.upsell_billing_details_action_bar_included).visibility = View.VISIBLE
        findViewById<Button>(R.id.upsell_activity_details_cta_button).apply {
            isEnabled = false
            text = getString(R.string.billing_form_button)
        }
    }

    /**
     * This method also calls setupCtaButton, so it is where onCreate gets its CTA setup. The step
     * placeholders are fixed: "step" is 2 and "total_steps" is 2.
     */
    private fun setupSubtitle() {
        setupCtaButton()
        findViewById<TextView>(R.id.upsell_billing_details_subtitle).apply {
            text = PlaceholderUtils.replacePlaceholders(
                getString(R.string.form_step),
                "step" to "2",
                "total_steps" to "2",
            )
        }
    }

    /**
     * setContentView must run first, because every findViewById in this class resolves against
     * this layout. The price breakdown open button is hidden here, and bindViewModel later reads
     * its visibility in the CTA click binding.
     */
    private fun initViews() {
        setContentView(R.layout.activity_upsell_billing_details)
        findViewById<ImageView>(R.id.upsell_activity_details_price_breakdown_open_button).gone()
        setupToolbar()
        setupScrollListener()
    }

    /**
     * Each key is prefixed with the class's simple name, for example
     * "UpsellBillingDetailsActivity.fullActivityId".
     */
    companion object {
        private val KEY_FULL_ACTIVITY_ID =
            "${UpsellBillingDetailsActivity::class.java.simpleName}.fullActivityId"
        private val KEY_CURRENT_ACTIVITY_BOOKING =
            "${UpsellBillingDetailsActivity::class.java.simpleName}.currentActivityBooking"
        /**
         * Passed together with supportFragmentManager each time the country picker sheet is shown.
         */
        private val KEY_COUNTRY_SELECTION_REQUEST_CODE =
            "${UpsellBillingDetailsActivity::class.java.simpleName}.countrySelectionRequestCode"
    }

    /**
     * The chosen country goes straight to the view model, which sends it back through
     * countryLiveData to showSelectedCountry.
     */
    override fun onCountrySelected(country: String) {
        sharedViewModel.onCountrySelected(country)
    }

    /**
     * The view model is told that the source box info bottom sheet closed; this activity keeps no
     * close state of its own.
     */
    override fun onCloseRequested() {
        sharedViewModel.onSourceBoxInfoBottomSheetClosed()
    }

    /**
     * Both extras are required. If either is missing, an IllegalArgumentException naming the key
     * is thrown and the screen never builds.
     */
    override fun createViewModel(): UpsellBillingDetailsViewModel {
        val fullActivityId =
            intent.getParcelableExtra<FullActivityId>(KEY_FULL_ACTIVITY_ID) ?: throw IllegalArgumentException(
                "missing $KEY_FULL_ACTIVITY_ID"
            )
        val currentActivityBooking: CurrentActivityBooking =
            intent.getParcelableExtra(KEY_CURRENT_ACTIVITY_BOOKING)
                ?: throw IllegalArgumentException("missing $KEY_CURRENT_ACTIVITY_BOOKING")

        // ViewModelProviders calls the factory lambda only when this activity's store has no
        // UpsellBillingDetailsViewModel yet. On recreation the existing instance is returned, and
        // the freshly read extras are checked but not used.
        return ViewModelProviders.of(
            this,
            BaseViewModelFactory {
                UpsellBillingDetailsViewModel(application, fullActivityId, currentActivityBooking)
            }).get(UpsellBillingDetailsViewModel::class.java)
    }

    override fun createBehaviour(): BackPressHandler {
        return DefaultBackPressHandler(this)
    }

    /**
     * initViews and setupSubtitle must run before bindViewModel, because the bindings look up
     * views in the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        setupSubtitle()
        bindViewModel()
    }

    /**
     * The navigator is released and nulled so that any later observer callback finds nothing to
     * open.
     */
    override fun onDestroy() {
        super.onDestroy()
        fragmentNavigator?.release()
        fragmentNavigator = null
    }

    private fun bindViewModel() {
        sharedViewModel.observeFirstName(
            findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_first_name_input).textChanges(),
            findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_first_name_input).focusChanges(),
        )

        sharedViewModel.observeLastName(
            findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_last_name_input).textChanges(),
            findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_last_name_input).focusChanges(),
        )

        sharedViewModel.observeAddress1(
            findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_address1_input).textChanges(),
            findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_address1_input).focusChanges(),
        )

        sharedViewModel.observeAddress2(
            findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_address2_input).textChanges(),
        )

        sharedViewModel.observeCity(
            findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_city_input).textChanges(),
            findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_city_input).focusChanges(),
        )

        sharedViewModel.observePostalCode(
            findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_postal_code_input).textChanges(),
            findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_postal_code_input).focusChanges(),
        )

        sharedViewModel.observeCountrySelectClicks(
            findViewById<TextView>(R.id.upsell_billing_details_selection_text).clicks(),
        )

        // CTA clicks come from two sources: the button itself and the included action bar inside
        // the bottom bar container. The trailing lambda clears the current focus.
        sharedViewModel.observeCtaClicks(
            findViewById<Button>(R.id.upsell_activity_details_cta_button).clicks(),
            findViewById<FrameLayout>(R.id.upsell_billing_details_bottom_bar_container)
                .findViewById<View>(R.id.upsell_billing_details_action_bar_included).clicks()
                .C { findViewById<ImageView>(R.id.upsell_activity_details_price_breakdown_open_button).visibility == View.VISIBLE },
        ) {
            // Dropping focus here stops any field that still has focus from staying active while
            // the CTA action proceeds.
            currentFocus?.clearFocus()
        }

        // Each event builds a new picker instance and shows it under
        // KEY_COUNTRY_SELECTION_REQUEST_CODE.
        sharedViewModel.openCountriesPickerEventPublishSubject.observe(this) {
            CountryPickerBottomSheetFragment.newInstance().run {
                K(supportFragmentManager, KEY_COUNTRY_SELECTION_REQUEST_CODE)
            }
        }

        // In the emitted pair, the first value holds the saved billing details and the second is
        // the total price text.
        sharedViewModel.fillBillingDetailsPublishSubject.observe(this) {
            fillBillingDetails(it.first, it.second)
        }

        // A BoxActivity without a name leaves the current title in place (see setActionBarTitle).
        sharedViewModel.actionBarTitleStringPublishSubject.observe(this@UpsellBillingDetailsActivity) {
            setActionBarTitle(it)
        }

        sharedViewModel.firstNameErrorLiveData.observe(this) {
            showFirstNameError(it)
        }

        sharedViewModel.lastNameErrorLiveData.observe(this) {
            showLastNameError(it)
        }

        sharedViewModel.address1ErrorLiveData.observe(this) {
            showAddress1Error(it)
        }

        sharedViewModel.cityErrorLiveData.observe(this) {
            showCityError(it)
        }

        sharedViewModel.postalCodeErrorLiveData.observe(this) {
            showPostalCodeError(it)
        }

        sharedViewModel.countryErrorLiveData.observe(this) {
            showCountryError(it)
        }

        // A null value counts as disabled, because setCtaEnabled falls back to false.
        sharedViewModel.isContinueEnabledLiveData.observe(this) { isContinueEnabled ->
            setCtaEnabled(isContinueEnabled)
        }

        // A null id is ignored, so the last shown country stays on screen.
        sharedViewModel.countryLiveData.observe(this) { selectedCountryId ->
            showSelectedCountry(selectedCountryId)
        }

        sharedViewModel.displaySourceBoxInfoPublishSubject.observe(this) { fragmentParameters ->
            fragmentNavigator?.openBottomSheet(fragmentParameters)
        }

        // Focus is cleared on every event, but the breakdown fragment opens only when the
        // parameters are non-null.
        sharedViewModel.displayPriceBreakdownPublishSubject.observe(this) { parameters ->
            currentFocus?.clearFocus()

            parameters?.let {
                // The fragment is placed into upsell_billing_details_fragment_container, using
                // that view's id as the container.
                fragmentNavigator?.openFragment(
                    findViewById<FrameLayout>(R.id.upsell_billing_details_fragment_container).id, it
                )
            }
        }
    }

    private fun fillBillingDetails(userBillingDetailsInfo: UserBillingDetailsInfo, totalPrice: String) {
        findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_first_name_input)
            .setText(userBillingDetailsInfo.firstName, TextView.BufferType.NORMAL)
        findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_last_name_input)
            .setText(userBillingDetailsInfo.lastName, TextView.BufferType.NORMAL)
        findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_address1_input)
            .setText(userBillingDetailsInfo.address1, TextView.BufferType.NORMAL)
        findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_address2_input)
            .setText(userBillingDetailsInfo.address2, TextView.BufferType.NORMAL)
        findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_city_input)
            .setText(userBillingDetailsInfo.city, TextView.BufferType.NORMAL)
        findViewById<FixedTextInputEditText>(R.id.upsell_billing_details_postal_code_input)
            .setText(userBillingDetailsInfo.postalCode, TextView.BufferType.NORMAL)
        findViewById<TextView>(R.id.upsell_activity_details_total_pay_value_label).setTextViewUsing(
            totalPrice,
        ) { view, price ->
            view.text = price
        }
    }

    private fun setActionBarTitle(boxActivity: BoxActivity?) {
        // Returns early, with no title change, when boxActivity, its basicInfo or its name is
        // null.
        val activityName = boxActivity?.basicInfo?.name ?: return
        supportActionBar?.C(activityName)
    }

    /**
     * The five text-field error methods share one rule: a resource id is resolved with getString,
     * and null becomes an empty message on the TextInputLayout.
     */
    private fun showFirstNameError(errorResId: Int?) {
        findViewById<TextInputLayout>(R.id.upsell_billing_details_first_name_layout).error =
            errorResId?.let { getString(it) } ?: ""
    }

    private fun showLastNameError(errorResId: Int?) {
        findViewById<TextInputLayout>(R.id.upsell_billing_details_last_name_layout).error =
            errorResId?.let { getString(it) } ?: ""
    }

    private fun showAddress1Error(errorResId: Int?) {
        findViewById<TextInputLayout>(R.id.upsell_billing_details_address1_layout).error =
            errorResId?.let { getString(it) } ?: ""
    }

    private fun showCityError(errorResId: Int?) {
        findViewById<TextInputLayout>(R.id.upsell_billing_details_city_layout).error =
            errorResId?.let { getString(it) } ?: ""
    }

    private fun showPostalCodeError(errorResId: Int?) {
        findViewById<TextInputLayout>(R.id.upsell_billing_details_postal_code_layout).error =
            errorResId?.let { getString(it) } ?: ""
    }

    /**
     * The country picker has no TextInputLayout, so an error is shown in two ways: text in a
     * separate TextView and a separator colour. With an error, the message appears and the
     * separator uses colorError. Without one, the text is cleared and the separator goes back to
     * colorNeutralMinus2.
     */
    private fun showCountryError(errorResId: Int?) {
        if (errorResId == null) {
            findViewById<TextView>(R.id.upsell_billing_details_select_country_error).apply {
                text = ""
            }

            findViewById<View>(R.id.upsell_billing_details_separator).apply {
                setBackgroundColor(getColor(R.color.colorNeutralMinus2))
            }
        } else {
            findViewById<TextView>(R.id.upsell_billing_details_select_country_error).apply {
                text = getString(errorResId)
            }

            findViewById<View>(R.id.upsell_billing_details_separator).apply {
                setBackgroundColor(getColor(R.color.colorError))
            }
        }
    }

    /**
     * Null is treated as false, so the CTA stays disabled until the view model emits true.
     */
    private fun setCtaEnabled(enabled: Boolean?) {
        findViewById<Button>(R.id.upsell_activity_details_cta_button).isEnabled = enabled ?: false
    }

    /**
     * The label is shown with animation only once a country id arrives; until then it keeps
     * whatever visibility the layout gives it.
     */
    private fun showSelectedCountry(countryId: String?) {
        if (countryId == null) {
            return
        }

        findViewById<TextView>(R.id.upsell_billing_details_select_country).visible(animate = true)
        // The id is turned into display text by PlaceholderUtils.toDisplayCountry.
        findViewById<TextView>(R.id.upsell_billing_details_selection_text).text =
            PlaceholderUtils.toDisplayCountry(countryId)
    }

    /**
     * The default style is applied only when setSupportActionBar leaves a non-null action bar.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.upsell_billing_details_toolbar))
        supportActionBar?.let {
            ToolbarStyler.applyDefaultStyle(it)
        }
    }

    private fun setupScrollListener() {
        // Created for its side effects only; the instance is not kept.
        ScrollBehaviour(ScrollViewAdapter(findViewById<ScrollView>(R.id.upsell_billing_details_scrollview)))
    }
}
