/*
 * Shows one voucher box as a two-sided card whose front and back flip with animations, and fills
 * it in differently for redeemed, expired or inactive, reserved and active boxes. The view model
 * is built from the voucher id in the launching intent. onCreate inflates the layout, wires the
 * tabs and buttons, and subscribes to the view model's live data, which drives flipping,
 * rendering, sharing, the self-redeem button and location permission requests. Button clicks and
 * back presses are handed to the view model, and closing happens in the navigation handler when a
 * Navigate event arrives. The selected tab position lives in selectedTabPosition and survives
 * recreation through the saved-state bundle.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxpass.activities

import android.Manifest
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.tabs.TabLayout
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.common_ui.utils.hide
import com.norvino.beneficiary.common_ui.utils.setVisible
import com.norvino.beneficiary.common_ui.utils.show
import com.norvino.beneficiary.data.vouchers.legacy.models.utils.getAddress
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.VoucherId
import com.norvino.beneficiary.data.vouchers.legacy.utils.Utils
import com.norvino.beneficiary.data.vouchers.legacy.utils.debug
import com.norvino.beneficiary.data.vouchers.legacy.utils.info
import com.norvino.beneficiary.data.vouchers.legacy.utils.warn
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.vouchers.legacy.views.boxpass.fragments.BoxPassPartnerFragment
import com.norvino.beneficiary.vouchers.legacy.views.boxpass.utils.CustomViewPager
import analytics.AnalyticsEvent
import boxes.isActive
import boxes.isExpired
import boxes.isInactive
import boxes.isRedeemed
import boxes.isReserved
import boxes.isSelfRedeemable
import boxes.selectBox
import boxpass.BoxPassViewModel
import boxpass.Granted
import boxpass.LocationPermissionState
import events.UiEvent
import graphics.tint
import location.LocationProvider
import navigation.BackPressHandler
import navigation.DefaultBackPressHandler
import pager.BoxPassPagerAdapter
import permissions.PermissionCallbacks
import permissions.PermissionHelper
import resources.R
import scopes.ScopeProvider
import sharing.MapIconProvider
import text.format
import tracking.ViewLifecycleManager
import ui.distinctValues
import viewmodel.BaseViewModelFactory
import org.koin.android.ext.android.inject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import org.threeten.bp.LocalDate

/**
 * viewModel and store are used throughout without being declared in this class. createViewModel
 * and createNavigationHandler are the overrides that supply the view model and the event handling.
 */
internal class BoxPassActivity : BaseNorvinoBehaviourActivity<BoxPassViewModel>() {

    companion object {
        private const val TAG = "BoxPassActivity"
        private const val INFO_TAG = "$TAG.INFO_TAG"
        /**
         * onRequestPermissionsResult matches this code. Any other request code is logged and
         * passed to the superclass.
         */
        private const val LOCATION_PERMISSION_REQUEST = 2
        /**
         * onSaveInstanceState writes the selected tab position under this key, and
         * setupPartnerTabs reads it back.
         */
        const val KEY_POSITION = "$TAG.KEY_POSITION"
        /**
         * Launchers must put the voucher id as a string extra under this key, because
         * createViewModel reads it from there and casts it to VoucherId.
         */
        const val currentVoucherId = "$TAG.currentVoucherId"
    }

    /**
     * Resolved lazily by Koin on first use, which happens only when a Granted location state is
     * observed.
     */
    private val analytics: ViewLifecycleManager by inject()

    /**
     * Assigned only by setupPager, which runs only for active boxes that need partner info. Other
     * states never touch this field.
     */
    private lateinit var pagerAdapter: BoxPassPagerAdapter
    /**
     * Assigned in setupPartnerTabs, so renderBox and shareBoxPass may only run after onCreate has
     * called it.
     */
    private lateinit var boxTabs: TabLayout
    /**
     * Assigned in bindViews during setupLayout. It must exist before setupPartnerTabs calls
     * setupWithViewPager on it.
     */
    private lateinit var partnerViewPager: CustomViewPager
    /**
     * Found inside the back include. Its text is set once in setupPartnerTabs.
     */
    private lateinit var backIntro: TextView
    /**
     * The front pair plays when turning to the back, and the back pair plays when turning to the
     * front. All four are loaded in loadFlipAnimators, and their targets are reset before every
     * start.
     */
    private var frontFlipOut: AnimatorSet? = null
    private var frontFlipIn: AnimatorSet? = null
    private var backFlipOut: AnimatorSet? = null
    private var backFlipIn: AnimatorSet? = null
    /**
     * Animation targets that also receive the camera distance. Both stay null until bindViews
     * runs.
     */
    private var frontView: View? = null
    private var backView: View? = null
    /**
     * Starts at the restored value or 0. The tab listener updates it, and setupPager selects the
     * tab at this position.
     */
    private var selectedTabPosition = 0
    /**
     * Kept so the Navigate branch of the navigation handler can detach the listener from boxTabs.
     */
    private var tabSelectedListener: TabLayout.ViewPagerOnTabSelectedListener? = null
    /**
     * Built without a looper argument, so it posts to the thread that creates the activity. It is
     * used only for the delayed hiding of the back side, which a later flip to the back cancels.
     */
    private val flipHandler = Handler()

    /**
     * The factory lambda runs only when no BoxPassViewModel is already stored for this activity.
     * After recreation, the existing instance and its voucher id are reused.
     */
    override fun createViewModel(): BoxPassViewModel {
        val voucherId = intent.getStringExtra(currentVoucherId) as VoucherId
        return ViewModelProviders.of(this, BaseViewModelFactory {
            BoxPassViewModel(application, voucherId)
        }).get(BoxPassViewModel::class.java)
    }

    /**
     * Returns true for the two events it handles and false for any other event, so the base can
     * treat those as unhandled.
     */
    override fun createNavigationHandler(): BackPressHandler = DefaultBackPressHandler(this) {

        when (it) {
            // Back events only cancel the scope that ScopeProvider gives for this activity; they
            // do not close the screen.
            UiEvent.Back -> ScopeProvider.scopeFor(this).cancel()
            is UiEvent.Navigate -> {
                // Inside this lambda, super refers to the inherited back press. That bypasses the
                // override below, which would only send the press back to the view model.
                super.onBackPressed()
                tabSelectedListener?.let { boxTabs.removeOnTabSelectedListener(it) }
                // The exit transition is set right after the back press, so the card slides out
                // while the next screen stays still.
                overridePendingTransition(R.anim.do_nothing, R.anim.slide_out)
            }
            else -> return@DefaultBackPressHandler false
        }

        return@DefaultBackPressHandler true
    }

    /**
     * Every back press goes to the view model. The activity closes only when a Navigate event
     * reaches the handler above.
     */
    override fun onBackPressed() {
        viewModel.onBack()
    }

    /**
     * Order matters: setupLayout inflates and binds views, the pager and tab setup uses them, and
     * the observers come last so renderBox finds boxTabs assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLayout()
        setupPartnerTabs(savedInstanceState)
        bindButtonClicks()
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops updates that fetchLocation may have started through
        // LocationProvider.requestLocation.
        LocationProvider.stopLocationUpdates(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // Index 0 and index 1 match the fine-then-coarse order that requestLocationPermissions
            // asks for. Both must be granted before a location is fetched.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation()
            } else {
                val message = "Permission not granted: results len = ${grantResults.size} Result code[0] = " +
                    if (grantResults.isNotEmpty()) {
                        grantResults[0]
                    } else {
                        "(empty) Result code[1] = ${if (grantResults.isNotEmpty()) grantResults[1] else "(empty)"}"
                    }
                info(TAG, message)
                // A denial goes to the view model through the same call that onAlreadyGranted
                // uses.
                viewModel.onLocationPermissionChanged()
            }
        } else {
            warn(TAG, "Got unexpected permission result: $requestCode")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        // Runs for every request code, whether or not the result was for location.
        PermissionHelper.recordPermissions(permissions.toList())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The tab position is written before the superclass saves its own state.
        outState.putInt(KEY_POSITION, boxTabs.selectedTabPosition)
        super.onSaveInstanceState(outState)
        debug(TAG, "onSaveInstanceState(${boxTabs.selectedTabPosition})")
    }

    private fun updateCameraDistance() {
        // The distance scales with screen density, so the 3D flip looks the same on any screen.
        // For example, density 2.0 gives 8000 × 2.0 = 16000, and density 3.0 gives 24000.
        val distance = 8000 * resources.displayMetrics.density
        frontView?.cameraDistance = distance
        backView?.cameraDistance = distance
    }

    private fun bindViews() {
        // backView and backIntro both come from the same back include. frontView is the constraint
        // layout on the front.
        backView = findViewById(R.id.box_pass_back_include)
        frontView = findViewById<ConstraintLayout>(R.id.box_pass_front)
        partnerViewPager = findViewById<View>(R.id.box_pass_partner_info_include).findViewById(R.id.box_pass_partner_view_pager)
        backIntro = findViewById<View>(R.id.box_pass_back_include).findViewById(R.id.box_pass_back_intro)
    }

    /**
     * Null in gives null out. Otherwise the LocalDate is printed in ISO form, parsed back into a
     * Date with the matching yyyy-MM-dd pattern, and formatted in the short date style of the view
     * model's locale, or of the device default when the view model returns none.
     */
    private fun formatDate(date: LocalDate?): String? = date?.let {
        val locale = viewModel.getLocale() ?: Locale.getDefault()
        val sdf = SimpleDateFormat("yyyy-MM-dd", locale)
        DateFormat.getDateInstance(DateFormat.SHORT, locale).format(sdf.parse(it.toString()))
    }

    private fun setupPager() {
        val fragmentManager = supportFragmentManager
        // Page 0 is voucher info and page 1 is redeem. updateTabVisibility relies on position 1
        // being the redeem page.
        val titles = listOf(getString(R.string.box_pass_voucher_info_page_title), getString(R.string.redeem))
        pagerAdapter = BoxPassPagerAdapter(fragmentManager, titles)

        // Set the pager adapter for the pager view
        partnerViewPager.adapter = pagerAdapter

        // The base listener keeps the pager in step with the tabs. TabLayout reports the old tab
        // as unselected before it reports the new one as selected, so the call for the selected
        // tab decides the final button state.
        boxTabs.addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(partnerViewPager) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                updateTabVisibility(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                super.onTabUnselected(tab)
                updateTabVisibility(tab)
            }
        }.also { tabSelectedListener = it })
        // Restores the tab saved across recreation, which can switch the bottom buttons to the
        // redeem layout right away.
        boxTabs.getTabAt(selectedTabPosition)?.select()
    }

    private fun bindButtonClicks() {
        // The five click streams go to the view model in a fixed order: close, front flip, back
        // flip, share, self redeem. No click listeners for these views are set anywhere else in
        // this class.
        viewModel.bindClicks(
            findViewById<ImageView>(R.id.box_pass_ic_close).clicks(),
            findViewById<Button>(R.id.box_pass_flip_button).clicks(),
            findViewById<View>(R.id.box_pass_back_include).findViewById<View>(R.id.box_pass_back_flip_button).clicks(),
            findViewById<Button>(R.id.box_pass_share_button).clicks(),
            findViewById<Button>(R.id.box_pass_self_redeem_button).clicks()
        )
    }

    private fun setupPartnerTabs(savedInstanceState: Bundle?) {
        // Sets the intro text on the back once. It does not depend on the box.
        backIntro.text = getString(R.string.box_pass_partner_info_intro).format()

        //Setting the tab for partner details and list
        boxTabs = findViewById<View>(R.id.box_pass_partner_info_include).findViewById(R.id.box_pass_partner_tab_layout)
        // Links the tabs to the pager that bindViews found, which is why setupLayout must have run
        // first.
        boxTabs.setupWithViewPager(partnerViewPager)
        // With no saved state, or no saved key, the first tab is selected.
        selectedTabPosition = savedInstanceState?.getInt(KEY_POSITION, 0) ?: 0
    }

    private fun setupLayout() {
        // The content view must be set before bindViews looks up any id. The camera distance needs
        // the bound front and back views.
        setContentView(R.layout.activity_box_pass)
        bindViews()
        loadFlipAnimators()
        updateCameraDistance()
    }

    private fun observeViewModel() {

        // Only flipState goes through distinctValues before it is observed. All observers are tied
        // to this activity's lifecycle.
        viewModel.flipState().distinctValues().observe(this, Observer { onFlipChanged(it) })
        // Both event streams are observed, but their handlers do nothing.
        viewModel.eventOne().observe(this, Observer { onNoopEventOne(it) })
        viewModel.eventTwo().observe(this, Observer { onNoopEventTwo(it) })
        // Every value emitted by boxState starts a screenshot share. It does not render the box.
        viewModel.boxState().observe(this, Observer { shareBoxPass(it) })
        // Only a Granted value leads anywhere in requestLocationPermissions. Other values are
        // ignored there.
        viewModel.locationState().observe(this, Observer { requestLocationPermissions(it) })
        viewModel.renderState().observe(this, Observer { renderBox(it) })
        viewModel.selfRedeemEnabled().observe(this, Observer { updateSelfRedeemButton(it) })
    }

    private fun onFlipChanged(isFlipped: Boolean?) {
        // Null is handled like false, so it shows the front and plays the turn-back animation.
        if (isFlipped == true) {
            // Cancels a pending hide from an earlier turn-back, so the back cannot disappear while
            // it is being shown.
            flipHandler.removeCallbacksAndMessages(null)
            findViewById<View>(R.id.box_pass_back_include).visibility = View.VISIBLE
            // While the back is showing, the front's flip, share and close controls are disabled,
            // and only the back's flip button stays enabled.
            findViewById<Button>(R.id.box_pass_flip_button).isEnabled = false
            findViewById<Button>(R.id.box_pass_share_button).isEnabled = false
            findViewById<ImageView>(R.id.box_pass_ic_close).isEnabled = false
            findViewById<View>(R.id.box_pass_back_include).findViewById<TextView>(R.id.box_pass_back_flip_button).isEnabled = true
            frontFlipOut?.setTarget(frontView)
            frontFlipIn?.setTarget(backView)
            frontFlipOut?.start()
            frontFlipIn?.start()
        } else {
            // Turning to the front reverses the enabled states set in the flipped branch.
            findViewById<View>(R.id.box_pass_back_include).findViewById<TextView>(R.id.box_pass_back_flip_button).isEnabled = false
            findViewById<Button>(R.id.box_pass_flip_button).isEnabled = true
            findViewById<Button>(R.id.box_pass_share_button).isEnabled = true
            findViewById<ImageView>(R.id.box_pass_ic_close).isEnabled = true
            backFlipOut?.setTarget(backView)
            backFlipIn?.setTarget(frontView)
            backFlipOut?.start()
            backFlipIn?.start()

            // The back is set to GONE only after 300 ms, so it is hidden after the back-out
            // animation has started, not at once.
            flipHandler.postDelayed({
                findViewById<View>(R.id.box_pass_back_include).visibility = View.GONE
            }, 300)
        }
    }

    /**
     * A null box leaves the screen as it is. Fields shared by every status are filled first, then
     * the status branch adjusts the layout.
     */
    private fun renderBox(box: Box?) {
        box?.let {
            findViewById<TextView>(R.id.box_pass_title).text = it.title
            findViewById<TextView>(R.id.box_pass_guests_info).text = it.guests
            findViewById<TextView>(R.id.box_pass_expires_date).text = formatDate(it.expiresOn)
            // The guests row is hidden when guests is null or empty. The redeemed branch later
            // forces it visible again.
            findViewById<Group>(R.id.box_pass_guests_group).setVisible(!it.guests.isNullOrEmpty())

            // Setting voucher number for the back of box pass
            findViewById<TextView>(R.id.box_pass_back_voucher_label).text =
                getString(R.string.voucher_n).format(box = it.voucherNumber)
            findViewById<View>(R.id.box_pass_back_include).let {
                view ->
                view.findViewById<TextView>(R.id.box_pass_back_answer1a).text =
                    getString(R.string.box_pass_partner_info_answer1a).format(box = it.voucherNumber)
                view.findViewById<TextView>(R.id.box_pass_back_answer1b).text =
                    getString(R.string.box_pass_partner_info_answer1b).format(box = it.voucherNumber)
                view.findViewById<TextView>(R.id.box_pass_back_answer3).text =
                    getString(R.string.box_pass_partner_info_answer3).format(box = it.voucherNumber)
                view.findViewById<TextView>(R.id.box_pass_back_voucher_number).text = it.voucherNumber
            }

            when {
                it.isRedeemed() -> {
                    val redeemedIncludeView = findViewById<View>(R.id.box_pass_redeemed_info_include)
                    redeemedIncludeView.setVisible(true)
                    findViewById<View>(R.id.box_pass_partner_info_include).setVisible(false)
                    findViewById<View>(R.id.box_pass_expire_inactive_include).setVisible(false)
                    // Redeemed passes hide both the flip and share row and the partner area. Only
                    // the redeemed details and the tinted grid remain.
                    findViewById<RelativeLayout>(R.id.box_pass_flip_share).setVisible(false)
                    val bgGridredeemed = ContextCompat.getDrawable(this, R.drawable.box_pass_back_vouchers_background)
                    bgGridredeemed?.tint(ContextCompat.getColor(this, R.color.colorNeutralMinus5))
                    redeemedIncludeView.findViewById<GridLayout>(R.id.redeemed_grid).background = bgGridredeemed
                    // The no-barcode notice is always hidden for redeemed boxes, even when the
                    // barcode itself is not shown.
                    findViewById<Group>(R.id.voucher_no_barcode_info).hide()
                    // The view model decides whether there is a barcode to show. When there is,
                    // the bitmap is built and its label and image are shown together.
                    if (viewModel.isBarcodeVisible(it)) {
                        findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<ImageView>(R.id.redeemed_barcode).setImageBitmap(
                            Utils.barcodeBitmap(this, it)
                        )
                        findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<TextView>(R.id.redeemed_barcode_label).show()
                        findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<ImageView>(R.id.redeemed_barcode).show()
                    } else {
                        findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<TextView>(R.id.redeemed_barcode_label).hide()
                        findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<ImageView>(R.id.redeemed_barcode).hide()
                    }
                    // The redeemed-at line starts hidden and is shown again only when the booking
                    // details have a partner.
                    findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<TextView>(R.id.redeemed_redeemed_at_text).setVisible(false)
                    it.bookingDetails?.let { bookingDetails ->
                        formatDate(bookingDetails.expiresOn)?.let {
                            findViewById<TextView>(R.id.box_pass_expires_date).text = it
                        }

                        bookingDetails.partner?.let {
                            findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<TextView>(R.id.redeemed_redeemed_at_text).setVisible(true)

                            findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<TextView>(R.id.redeemed_redeemed_at_text).text = it.name
                            findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<TextView>(R.id.redeemed_address_text).text =
                                it.getAddress()
                        } ?: findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<TextView>(R.id.redeemed_redeemed_at_text).setVisible(false)
                    }
                    findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<TextView>(R.id.redeemed_voucher_label).text =
                        getString(R.string.voucher_n).format(box = it.voucherNumber)
                    findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<TextView>(R.id.redeemed_voucher_number).text = it.voucherNumber
                    findViewById<View>(R.id.box_pass_redeemed_info_include).findViewById<TextView>(R.id.redeemed_conf_code).text = it.confirmationNumber
                    // For redeemed boxes, the expiry field is relabelled as the redemption date.
                    findViewById<TextView>(R.id.box_pass_expires_label).text = getString(R.string.redeemed_pass_redemption_date)
                    findViewById<TextView>(R.id.box_pass_status).run {
                        text = getString(R.string.redeemed)
                        setTextColor(ContextCompat.getColor(this@BoxPassActivity, R.color.colorInfoPlus))
                    }
                    findViewById<Group>(R.id.box_pass_guests_group).setVisible(true)
                    // Guests come from the booking details here and fall back to a hyphen, so the
                    // row forced visible above is never empty.
                    val guestsInfo = it.bookingDetails?.guestsInfo
                    if (guestsInfo != null) {
                        findViewById<TextView>(R.id.box_pass_guests_info).text = guestsInfo
                    } else {
                        findViewById<TextView>(R.id.box_pass_guests_info).text = getString(R.string.hyphen)
                    }
                }
                // Inactive and expired boxes share one layout. Only the status text tells them
                // apart, and expired wins if both checks are true.
                it.isInactive() || it.isExpired() -> {
                    findViewById<View>(R.id.box_pass_expire_inactive_include).setVisible(true)
                    findViewById<View>(R.id.box_pass_redeemed_info_include).setVisible(false)
                    findViewById<View>(R.id.box_pass_partner_info_include).setVisible(false)
                    findViewById<RelativeLayout>(R.id.box_pass_flip_share).setVisible(false)
                    val bgGridExpiredInactive = ContextCompat.getDrawable(this, R.drawable.box_pass_back_vouchers_background)
                    bgGridExpiredInactive?.tint(ContextCompat.getColor(this, R.color.colorNeutralMinus5))
                    findViewById<View>(R.id.box_pass_expire_inactive_include).findViewById<GridLayout>(R.id.expire_inactive_grid).background = bgGridExpiredInactive
                    // Unlike the redeemed branch, a missing barcode here shows the no-barcode
                    // notice instead of hiding it.
                    if (viewModel.isBarcodeVisible(it)) {
                        findViewById<Group>(R.id.voucher_no_barcode_info).hide()
                        findViewById<View>(R.id.box_pass_expire_inactive_include).findViewById<TextView>(R.id.expire_inactive_barcode_label).show()
                        findViewById<View>(R.id.box_pass_expire_inactive_include).findViewById<ImageView>(R.id.expire_inactive_barcode).show()
                        findViewById<View>(R.id.box_pass_expire_inactive_include).findViewById<ImageView>(R.id.expire_inactive_barcode).setImageBitmap(
                            Utils.barcodeBitmap(this, it)
                        )
                    } else {
                        findViewById<View>(R.id.box_pass_expire_inactive_include).findViewById<TextView>(R.id.expire_inactive_barcode_label).hide()
                        findViewById<View>(R.id.box_pass_expire_inactive_include).findViewById<ImageView>(R.id.expire_inactive_barcode).hide()
                        findViewById<Group>(R.id.voucher_no_barcode_info).show()
                    }
                    findViewById<TextView>(R.id.expire_inactive_voucher_label).text =
                        getString(R.string.voucher_n).format(box = it.voucherNumber)
                    findViewById<TextView>(R.id.expire_inactive_voucher_number).text = it.voucherNumber
                    findViewById<TextView>(R.id.expire_inactive_conf_code).text = it.confirmationNumber
                    findViewById<TextView>(R.id.box_pass_status).run {
                        // The same default mark colour is used for both the expired and the
                        // inactive label.
                        text = getString(if (it.isExpired()) R.string.expired else R.string.inactive)
                        setTextColor(ContextCompat.getColor(this@BoxPassActivity, R.color.boxMarkDefaultColor))
                    }
                }
                // Reserved boxes always show the partner fragment without tabs, plus the
                // confirmation number and its label on the back.
                it.isReserved() -> {
                    showPartnerInfoFragment()
                    findViewById<TextView>(R.id.box_pass_status).run {
                        text = getString(R.string.reserved)
                        setTextColor(ContextCompat.getColor(this@BoxPassActivity, R.color.colorInfoPlus))
                    }
                    findViewById<View>(R.id.box_pass_back_include).findViewById<TextView>(R.id.box_pass_back_confirmation_number).text =
                        it.confirmationNumber
                    findViewById<View>(R.id.box_pass_back_include).findViewById<View>(R.id.box_pass_back_confirmation_number).setVisible(true)
                    findViewById<View>(R.id.box_pass_back_include).findViewById<View>(R.id.box_pass_back_confirmation_label).setVisible(true)
                    // The confirmation-code message is hidden because the code itself is shown.
                    findViewById<View>(R.id.box_pass_back_include).findViewById<View>(R.id.box_pass_back_conf_code_message).setVisible(false)
                    boxTabs.setVisible(false)
                    findViewById<View>(R.id.box_pass_partner_info_include).setVisible(true)
                    findViewById<View>(R.id.box_pass_redeemed_info_include).setVisible(false)
                    findViewById<View>(R.id.box_pass_expire_inactive_include).setVisible(false)
                }
                it.isActive() -> {
                    // An example with the rule below: a self-redeemable box, no partner details
                    // and partner info enabled gives true, which builds the two-tab pager. Any one
                    // of those failing shows the single partner fragment with no tabs.
                    if(isPartnerInfoRequired(it)) {
                        setupPager()
                    } else {
                        showPartnerInfoFragment()
                        boxTabs.setVisible(false)
                    }
                    // Only the status text is set here. Its colour stays whatever the layout or an
                    // earlier render left.
                    findViewById<TextView>(R.id.box_pass_status).run {
                        text = getString(R.string.active)
                    }
                    findViewById<View>(R.id.box_pass_back_include).findViewById<TextView>(R.id.box_pass_back_confirmation_number).text =
                        it.confirmationNumber
                    findViewById<View>(R.id.box_pass_partner_info_include).setVisible(true)
                    findViewById<View>(R.id.box_pass_redeemed_info_include).setVisible(false)
                    findViewById<View>(R.id.box_pass_expire_inactive_include).setVisible(false)
                    // The share button is explicitly made visible only in the active branch.
                    findViewById<Button>(R.id.box_pass_share_button).setVisible(true)
                    // The no-barcode notice is only shown in this branch, never hidden. Its state
                    // when a barcode exists comes from the layout or an earlier render.
                    if (!viewModel.isBarcodeVisible(it)) {
                        findViewById<Group>(R.id.voucher_no_barcode_info).show()
                    }
                    //set visible / invisible confirmation number
                    findViewById<View>(R.id.box_pass_back_include).findViewById<View>(R.id.box_pass_back_confirmation_number).setVisible(true)
                    findViewById<View>(R.id.box_pass_back_include).findViewById<View>(R.id.box_pass_back_confirmation_label).setVisible(true)
                    findViewById<View>(R.id.box_pass_back_include).findViewById<View>(R.id.box_pass_back_conf_code_message).setVisible(false)
                }
            }
        }
    }

    private fun updateSelfRedeemButton(enabled: Boolean?) {
        // A null value leaves the button's enabled state unchanged.
        enabled?.let {
            findViewById<Button>(R.id.box_pass_self_redeem_button).isEnabled = it
        }
    }

    /**
     * Empty handlers for the two event streams subscribed in observeViewModel.
     */
    private fun onNoopEventOne(u: Unit) {}
    private fun onNoopEventTwo(u: Unit) {}

    /**
     * Close, flip/share and tabs are changed only for the capture and put back right after. All of
     * it runs in one main-thread call, so no frame is drawn in between. The tabs get back the
     * visibility they had before the capture.
     */
    private fun shareBoxPass(box: Box?) {
        findViewById<ImageView>(R.id.box_pass_ic_close).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.box_pass_flip_share).visibility = View.GONE
        val tabsVisibility = boxTabs.visibility
        // In the captured image, tabs are hidden for self-redeemable boxes and shown otherwise,
        // whatever they showed on screen.
        boxTabs.setVisible(!box.isSelfRedeemable())
        val captureView = findViewById<View>(R.id.box_pass_parent_layout)
        // The whole parent layout is captured while the changes above are in place, and the bitmap
        // is passed straight to the share call.
        val bitmap = Utils.captureBitmap(captureView)
        // The share subject is the formatted subject string followed directly by the voucher
        // number.
        MapIconProvider.share(this, bitmap, getString(R.string.box_pass_share_subject).format() + box?.voucherNumber)
        findViewById<ImageView>(R.id.box_pass_ic_close).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.box_pass_flip_share).visibility = View.VISIBLE
        boxTabs.visibility = tabsVisibility
    }

    private fun requestLocationPermissions(event: LocationPermissionState?) {
        event?.let {
            // Nothing happens unless the state is Granted. Then an analytics event with the
            // selected box id is tracked, and the permission check starts.
            if (it == Granted) {
                // The id may be null when no box is selected, and it is passed on unchanged.
                selectBox(store.state.boxesState)?.id.also {
                    analytics.track(AnalyticsEvent(it))
                }

                // PermissionHelper picks one of three callbacks. Already granted only informs the
                // view model, granted fetches a location, and request needed opens the system
                // dialog.
                PermissionHelper.checkPermissions(
                    this,
                    listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    object : PermissionCallbacks {
                        override fun onAlreadyGranted() {
                            viewModel.onLocationPermissionChanged()
                        }

                        override fun onGranted() {
                            fetchLocation()
                        }

                        override fun onRequestNeeded() {
                            // The answer arrives in onRequestPermissionsResult with
                            // LOCATION_PERMISSION_REQUEST, and the permission order here matches
                            // the indexes checked there.
                            ActivityCompat.requestPermissions(
                                this@BoxPassActivity,
                                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                                LOCATION_PERMISSION_REQUEST
                            )
                        }
                    }
                )
            }
        }
    }

    private fun loadFlipAnimators() {
        // Each resource must inflate to an AnimatorSet, or the cast throws. Targets are set later
        // in onFlipChanged, not here.
        frontFlipOut = AnimatorInflater.loadAnimator(this, R.animator.front_flip_out) as AnimatorSet
        frontFlipIn = AnimatorInflater.loadAnimator(this, R.animator.front_flip_in) as AnimatorSet
        backFlipOut = AnimatorInflater.loadAnimator(this, R.animator.back_flip_out) as AnimatorSet
        backFlipIn = AnimatorInflater.loadAnimator(this, R.animator.back_flip_in) as AnimatorSet
    }

    private fun fetchLocation() {
        // The result of requestLocation is given to the view model straight away, and onDestroy
        // stops the updates again.
        viewModel.onLocationReceived(LocationProvider.requestLocation(this, true))
    }

    private fun showPartnerInfoFragment() {
        // Looking the fragment up by tag first means a fragment restored after recreation is
        // reused and not added a second time.
        var boxPassPartnerFragment = supportFragmentManager.findFragmentByTag(INFO_TAG)
        if (boxPassPartnerFragment == null) {
            boxPassPartnerFragment = BoxPassPartnerFragment.newInstance()
        }
        // Only a fragment that is not already added is committed into the partner frame layout, so
        // repeated renders of a reserved or active box add it once.
        if (!boxPassPartnerFragment.isAdded) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(
                findViewById<FrameLayout>(R.id.box_pass_partner_frame_layout).id, boxPassPartnerFragment, INFO_TAG
            ).commit()
        }
    }

    /**
     * @return True if partner info is required, false otherwise.
     *
     * Partner info is required if selfRedeemable is true AND no partner details and if partner info
     * is enabled
     */
    private fun isPartnerInfoRequired(box: Box): Boolean {
        // All three checks must hold. The view model calls run only while the earlier checks are
        // true.
        return box.isSelfRedeemable() && !viewModel.hasPartnerDetails(box) && viewModel.isPartnerInfoEnabled()
    }

    private fun updateTabVisibility(tab: TabLayout.Tab?) {
        // A null tab leaves selectedTabPosition as it was. Otherwise the tab's index is stored and
        // later used by setupPager and onSaveInstanceState.
        tab?.position?.apply {
            selectedTabPosition = this
        }
        // Position 1 is the redeem page, which swaps the flip and share row for the self-redeem
        // button. Any other position, or a null tab, shows flip and share and hides the button.
        if (tab?.position == 1) {
            findViewById<RelativeLayout>(R.id.box_pass_flip_share).visibility = View.GONE
            findViewById<Button>(R.id.box_pass_self_redeem_button).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.box_pass_flip_share).visibility = View.VISIBLE
            findViewById<Button>(R.id.box_pass_self_redeem_button).visibility = View.GONE
        }
    }
}
