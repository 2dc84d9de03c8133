/*
 * Renders one box voucher as a two-sided card: the front shows a status-specific panel chosen from
 * the current box, and the back shows instructions plus the voucher and confirmation codes. The
 * view model supplies the current box, the flip state, share events and connectivity. The activity
 * turns each emission into view visibility, text and flip animations. onCreate runs in a fixed
 * order: inflate and find views, then fill static content, then bind clicks, then start observing.
 * Self-redeem first obtains location permission and then hands a location to the model. Back
 * navigation and the confirmation-code screen are routed through the behaviour factory's
 * screen-event handler.
 */
package com.norvino.smartboxbeneficiary.views.boxpass.activities

import android.Manifest
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.tabs.TabLayout
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.hasConfirmationCode
import com.norvino.smartboxbeneficiary.extensions.isExpired
import com.norvino.smartboxbeneficiary.extensions.isInactive
import com.norvino.smartboxbeneficiary.extensions.isNonStayBox
import com.norvino.smartboxbeneficiary.extensions.isRedeemed
import com.norvino.smartboxbeneficiary.extensions.isSelfRedeemFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.extensions.isSpecialProduct
import com.norvino.smartboxbeneficiary.extensions.isUpcoming
import com.norvino.smartboxbeneficiary.extensions.logSelfRedeemStartFlowAction
import com.norvino.smartboxbeneficiary.extensions.models.getAddress
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.platform.setDrawableColor
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.routing.routes.OpenVoucherConfirmationCodeInputScreen
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.LocationManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.boxpass.adapters.SimpleFragmentPagerAdapter
import com.norvino.smartboxbeneficiary.views.boxpass.fragments.BoxPassPartnerFragment
import com.norvino.smartboxbeneficiary.views.boxpass.utils.CustomViewPager
import com.norvino.smartboxbeneficiary.views.boxpass.viewmodels.BoxPassViewModel

import java.text.DateFormat
import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_box_pass.*

import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.textColor
import org.threeten.bp.LocalDateTime

/**
 * Holds no box data of its own; every box field shown here comes from the view model's current-box
 * LiveData or, for tracking and sharing, from the global store.
 */
class BoxPassActivity : BaseNorvinoBehaviourActivity<BoxPassViewModel>() {
    /**
     * Index of the selected partner tab: 0 is voucher info and 1 is redeem. It is restored from
     * the saved bundle, updated by updateTab and re-selected once the adapter exists.
     */
    private var currentPosition = 0
    /**
     * Built at most once, because initAdapter returns early when it is already initialized, even
     * though the current-box observer can call initAdapter on every emission.
     */
    private lateinit var adapter: SimpleFragmentPagerAdapter
    /**
     * Kept as a field so the GoBackOneScreen handler can detach exactly this listener from the
     * tabs.
     */
    private var tabSelectedListener: TabLayout.ViewPagerOnTabSelectedListener? = null
    /**
     * Runs only the delayed hiding of the card back; its callbacks are cleared before a new flip
     * to the back, so a pending hide cannot remove a back that is being shown again.
     */
    private val flipHandler = Handler()

    /**
     * Both layouts are set in findViews and serve as animator targets and camera-distance
     * receivers; they stay null until then, which the null-safe calls tolerate.
     */
    var frontLayout: View? = null
    var backLayout: View? = null

    /**
     * Loaded once in loadAnimations. The two front sets run when flipping to the back and the two
     * back sets when returning; each pair animates both faces at once.
     */
    var setFrontOut: AnimatorSet? = null
    var setFrontIn: AnimatorSet? = null
    var setBackOut: AnimatorSet? = null
    var setBackIn: AnimatorSet? = null

    private lateinit var partnerViewPager: CustomViewPager
    private lateinit var boxTabs: TabLayout
    private lateinit var backIntro: TextView

    companion object {
        private const val KEY_POSITION = "BoxPassActivity.KEY_POSITION"
        /**
         * Intent extra carrying the box id; createViewModel reads it into a non-null String, so
         * the launching screen must supply it.
         */
        const val CURRENT_BOX_KEY = "BoxPassActivity.currentBoxId"
        private const val TAG = "BoxPassActivity"
        private const val INFO_TAG = "BoxPassActivity.INFO_TAG"
    }

    /**
     * Order matters: initLayout must set the content view and find views before initContent uses
     * partnerViewPager and backIntro, and observers start last so every view they touch already
     * exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initContent(savedInstanceState)
        initClickListeners()
        initObservables()
    }

    private fun initLayout() {
        // Must precede findViews, because every lookup below and every synthetic view property
        // needs the inflated layout.
        setContentView(R.layout.activity_box_pass)

        findViews()

        loadAnimations()

        // Runs after findViews because it reads frontLayout and backLayout; called earlier, the
        // null-safe calls would silently apply no distance.
        changeCameraDistance()
    }

    private fun initContent(savedInstanceState: Bundle?) {
        backIntro.text = getString(R.string.box_pass_partner_info_intro).replacePlaceholders()

        // boxTabs is assigned here rather than in findViews, so any code that touches it before
        // initContent would fail with an uninitialized lateinit property.
        boxTabs = box_pass_partner_info_include
            .findViewById(R.id.box_pass_partner_tab_layout)

        // The pager has no adapter yet; the tabs are filled only when initAdapter sets one, and
        // boxes that never call initAdapter show no pager tabs.
        boxTabs.setupWithViewPager(partnerViewPager)

        // Falls back to 0 both when there is no saved state and when the key is absent.
        currentPosition = savedInstanceState?.getInt(KEY_POSITION, 0) ?: 0
    }

    /**
     * Called only from the active-box branch when self-redeem applies, possibly many times; the
     * guard keeps one adapter and one tab listener.
     */
    private fun initAdapter() {
        if (::adapter.isInitialized) return
        val fm = supportFragmentManager

        // Title order fixes tab positions: index 0 is voucher info and index 1 is redeem, which
        // updateTab relies on when it checks position 1.
        val fragmentTitleList: List<String> =
            listOf(getString(R.string.box_pass_voucher_info_page_title), getString(R.string.redeem))

        adapter = SimpleFragmentPagerAdapter(fm, fragmentTitleList)

        partnerViewPager.adapter = adapter

        // Extending ViewPagerOnTabSelectedListener keeps the pager switching pages via super.
        // Reselection also calls updateTab, so selecting an already selected tab still syncs the
        // buttons.
        tabSelectedListener = object : TabLayout.ViewPagerOnTabSelectedListener(partnerViewPager) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                updateTab(tab)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                super.onTabReselected(tab)
                updateTab(tab)
            }

        }
        boxTabs.addOnTabSelectedListener(tabSelectedListener!!)

        // Applies the restored position. For example, restoring 1 fires onTabSelected and shows
        // the self-redeem button, while restoring 0 on a tab already selected fires
        // onTabReselected, which also calls updateTab.
        boxTabs.getTabAt(currentPosition)?.select()
    }

    private fun initClickListeners() {
        // Logs the start of the flow with the current box's productId, which may be null. If
        // either location permission is missing it requests both with code 2, which must equal the
        // constant checked in onRequestPermissionsResult; otherwise it proceeds at once.
        box_pass_self_redeem_button.setOnClickListener {
            TrackingManager.logSelfRedeemStartFlowAction(
                (mainStore.state as NorvinoState).boxes.getCurrentBox()?.productId
            )

            when {
                ContextCompat.checkSelfPermission(
                    it.context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED // Access Location permissions
                || ContextCompat.checkSelfPermission(
                    it.context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED // Access Coarse Location permissions
                -> // not all permissions granted
                    (ActivityCompat.requestPermissions(
                        it.context as Activity,
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        2 // PERMISSIONS_REQUEST_LOCATION
                    ))
                else -> // granted all the permissions
                    onLocationPermissionGranted()
            }
        }
        // The model receives throttled click streams and decides the reaction; close, flip,
        // back-flip, share and update clicks reach the screen only through the LiveData observed
        // below.
        model.bindClicks(
            boxPassCloseClick = box_pass_ic_close.clicksThrottle(),
            boxPassMissingInfoUpdateClick = box_pass_missing_info_include.findViewById<Button>(R.id.box_pass_missing_info_update_button).clicksThrottle(),
            boxPassFlipClick = box_pass_flip_button.clicksThrottle(),
            boxPassBackFlipClick = box_pass_back_include.findViewById<TextView>(R.id.box_pass_back_flip_button).clicksThrottle(),
            boxPassShareClick = box_pass_share_button.clicksThrottle()
        )
    }

    private fun initObservables() {
        // distinctUntilChanged stops a repeated value from replaying the animation. Only true
        // flips to the back; false and null both run the return-to-front branch.
        model.getCardState().distinctUntilChanged().observe(this, Observer { turnFlip ->
            if (turnFlip == true) {
                // Cancels a pending hide from an earlier flip back; without this the 300 ms
                // callback could hide the back right after it becomes visible.
                flipHandler.removeCallbacksAndMessages(null)
                box_pass_back_include.visibility = View.VISIBLE

                // While the back faces the user, the front's flip, share and close buttons are
                // disabled and only the back's flip button works; the else branch swaps this.
                box_pass_flip_button.isEnabled = false
                box_pass_share_button.isEnabled = false
                box_pass_ic_close.isEnabled = false

                box_pass_back_include.findViewById<TextView>(R.id.box_pass_back_flip_button).isEnabled = true

                // Targets are set before each start because the same AnimatorSet objects are
                // reused for every flip.
                setFrontOut?.setTarget(frontLayout)
                setFrontIn?.setTarget(backLayout)

                setFrontOut?.start()
                setFrontIn?.start()

            } else {
                box_pass_back_include.findViewById<TextView>(R.id.box_pass_back_flip_button).isEnabled = false

                box_pass_flip_button.isEnabled = true
                box_pass_share_button.isEnabled = true
                box_pass_ic_close.isEnabled = true

                setBackOut?.setTarget(backLayout)
                setBackIn?.setTarget(frontLayout)

                setBackOut?.start()
                setBackIn?.start()

                // The back stays visible for 300 ms so the back-out animation can run before the
                // view leaves the layout.
                flipHandler.postDelayed(
                    {
                        box_pass_back_include.visibility = View.GONE
                    }, 300
                )

            }
        })

        model.getBackPressed().observe(this, Observer {
        })

        model.updateCurrentBox.observe(this, Observer {
        })

        // Prepares the screen for a capture: close is made invisible, the flip/share row is
        // removed, and tab visibility depends on whether the current box is a non-stay box. The
        // previous tab visibility is kept in tabsVisibility and restored after sharing.
        model.getSharePressed().observe(this, Observer {
            box_pass_ic_close.visibility = View.INVISIBLE
            box_pass_flip_share.visibility = View.GONE
            val tabsVisibility = boxTabs.visibility
            boxTabs.setVisibilityOrGone(!state?.boxes?.getCurrentBox().isNonStayBox())

            // The bitmap is taken synchronously between hiding and restoring, so the shared image
            // lacks the hidden controls. The share text appends the store's current box voucher
            // code to the subject.
            val bitmap = Utils.createBitmapFromView(box_pass_parent_layout)
            Utils.shareImage(
                this,
                bitmap,
                getString(R.string.box_pass_share_subject).replacePlaceholders() +
                        (mainStore.state as NorvinoState).boxes.getCurrentBox()!!.voucherCode
            )

            box_pass_ic_close.visibility = View.VISIBLE
            box_pass_flip_share.visibility = View.VISIBLE
            boxTabs.visibility = tabsVisibility
        })

        // Fills the common header and back texts, then takes the first matching branch in this
        // order: redeemed, inactive or expired, upcoming, has confirmation code, and otherwise
        // missing info. A redeemed box therefore shows the redeemed panel even if it also has a
        // confirmation code.
        model.getCurrentBoxLive().observe(this, Observer { currentBox ->
            currentBox?.let {
                box_pass_title.text = it.name
                box_pass_guests_info.text = it.peopleNumber
                // A null expiration date yields null text, which leaves the field empty.
                box_pass_expires_date.text = getParsedDate(it.expirationDate)

                // The guests row is hidden when peopleNumber is null or empty, but the redeemed
                // branch later forces it visible with its own value.
                box_pass_guests_group.setVisibilityOrGone(!it.peopleNumber.isNullOrEmpty())

                box_pass_back_voucher_label.text = getString(R.string.voucher_n).replacePlaceholders()
                box_pass_back_include
                    .findViewById<TextView>(R.id.box_pass_back_answer1a).text =
                    getString(R.string.box_pass_partner_info_answer1a).replacePlaceholders()

                box_pass_back_include
                    .findViewById<TextView>(R.id.box_pass_back_answer1b).text =
                    getString(R.string.box_pass_partner_info_answer1b).replacePlaceholders()

                box_pass_back_include
                    .findViewById<TextView>(R.id.box_pass_back_answer3).text =
                    getString(R.string.box_pass_partner_info_answer3).replacePlaceholders()


                // The back of the card always shows the raw voucher code; whether the confirmation
                // number or a message appears is decided per branch below.
                box_pass_back_include.findViewById<TextView>(R.id.box_pass_back_voucher_number).text =
                    it.voucherCode

                when {
                    it.isRedeemed() -> {
                        box_pass_redeemed_info_include.setVisibilityOrGone(true)
                        box_pass_partner_info_include.setVisibilityOrGone(false)
                        box_pass_missing_info_include.setVisibilityOrGone(false)
                        box_pass_expire_inactive_include.setVisibilityOrGone(false)
                        box_pass_flip_share.setVisibilityOrGone(false)

                        // Tints a freshly loaded background drawable for the redeemed grid; the
                        // expired branch repeats the same steps for its own grid.
                        val drawable =
                            ContextCompat.getDrawable(this, R.drawable.box_pass_back_vouchers_background)
                        drawable?.setDrawableColor(
                            ContextCompat.getColor(
                                this,
                                R.color.colorNeutralMinus5
                            )
                        )
                        box_pass_redeemed_info_include.findViewById<GridLayout>(R.id.redeemed_grid).background =
                            drawable

                        box_pass_redeemed_info_include.findViewById<ImageView>(R.id.redeemed_barcode).imageBitmap =
                            Utils.generateBarCode(this, it)

                        // Hidden by default; it is shown again only when the booking has partner
                        // details.
                        box_pass_redeemed_info_include.findViewById<TextView>(R.id.redeemed_redeemed_at_text).setVisibilityOrGone(
                            false
                        )

                        // With a booking, the date field shows the booking start date instead of
                        // the expiration date, matching the redemption-date label set below. A
                        // null parse result leaves the earlier text in place.
                        it.booking?.let { booking ->
                            getParsedDate(booking.startDate)?.let {
                                box_pass_expires_date.text = it
                            }
                            booking.experienceDetails?.partner?.let {
                                box_pass_redeemed_info_include.findViewById<TextView>(R.id.redeemed_redeemed_at_text).setVisibilityOrGone(
                                    true
                                )
                                box_pass_redeemed_info_include.findViewById<TextView>(R.id.redeemed_redeemed_at_text).text =
                                    it.name
                                box_pass_redeemed_info_include.findViewById<TextView>(R.id.redeemed_address_text).text =
                                    it.getAddress()
                            }
                        }

                        box_pass_redeemed_info_include.findViewById<TextView>(R.id.redeemed_voucher_label).text =
                            getString(R.string.voucher_n).replacePlaceholders()
                        box_pass_redeemed_info_include.findViewById<TextView>(R.id.redeemed_voucher_number).text =
                            it.voucherCode
                        box_pass_redeemed_info_include.findViewById<TextView>(R.id.redeemed_conf_code).text =
                            it.voucherConfirmationCode

                        box_pass_expires_label.text = getString(R.string.redeemed_pass_redemption_date)
                        box_pass_status.text = getString(R.string.redeemed)
                        box_pass_status.textColor = ContextCompat.getColor(this, R.color.colorInfoPlus)

                        box_pass_guests_group.setVisibilityOrGone(true)
                        // Guest count comes from the booking's experience details; without them
                        // the field shows a dash rather than the box's own peopleNumber.
                        val guests = it.booking?.experienceDetails?.peopleNumber
                        if (guests != null) {
                            box_pass_guests_info.text = guests
                        } else {
                            box_pass_guests_info.text = "-"
                        }

                    }
                    // Inactive and expired boxes share one panel. The status text prefers expired,
                    // so a box that is both shows expired.
                    it.isInactive() || it.isExpired() -> {
                        box_pass_expire_inactive_include.setVisibilityOrGone(true)
                        box_pass_redeemed_info_include.setVisibilityOrGone(false)
                        box_pass_partner_info_include.setVisibilityOrGone(false)
                        box_pass_missing_info_include.setVisibilityOrGone(false)
                        box_pass_flip_share.setVisibilityOrGone(false)

                        val drawable =
                            ContextCompat.getDrawable(this, R.drawable.box_pass_back_vouchers_background)
                        drawable?.setDrawableColor(
                            ContextCompat.getColor(
                                this,
                                R.color.colorNeutralMinus5
                            )
                        )

                        box_pass_expire_inactive_include.findViewById<GridLayout>(R.id.expire_inactive_grid).background =
                            drawable

                        box_pass_expire_inactive_include.findViewById<ImageView>(R.id.expire_inactive_barcode).imageBitmap =
                            Utils.generateBarCode(this, it)

                        // These lookups search the whole activity hierarchy rather than the
                        // included panel.
                        findViewById<TextView>(R.id.expire_inactive_voucher_label).text =
                            getString(R.string.voucher_n).replacePlaceholders()
                        findViewById<TextView>(R.id.expire_inactive_voucher_number).text =
                            it.voucherCode
                        findViewById<TextView>(R.id.expire_inactive_conf_code).text =
                            it.voucherConfirmationCode

                        box_pass_status.text = getString(if (it.isExpired()) R.string.expired else R.string.inactive)
                        box_pass_status.textColor = ContextCompat.getColor(this, R.color.boxMarkDefaultColor)
                    }
                    // Upcoming bookings show the single partner fragment without tabs, plus the
                    // confirmation number on the back in place of the code message.
                    it.isUpcoming() -> {

                        // Adds the partner fragment only once; later emissions reuse the instance
                        // found by tag.
                        replaceFragment()
                        box_pass_status.text = getString(R.string.reserved)
                        box_pass_status.textColor = ContextCompat.getColor(this, R.color.colorInfoPlus)
                        box_pass_back_include.findViewById<TextView>(R.id.box_pass_back_confirmation_number).text =
                            it.voucherConfirmationCode
                        box_pass_back_include.findViewById<View>(R.id.box_pass_back_confirmation_number)
                            .setVisibilityOrGone(true)
                        box_pass_back_include.findViewById<View>(R.id.box_pass_back_confirmation_label)
                            .setVisibilityOrGone(true)
                        box_pass_back_include.findViewById<View>(R.id.box_pass_back_conf_code_message)
                            .setVisibilityOrGone(false)

                        //Self redeem tabs are not displayed
                        boxTabs.setVisibilityOrGone(false)

                        box_pass_partner_info_include.setVisibilityOrGone(true)
                        box_pass_missing_info_include.setVisibilityOrGone(false)
                        box_pass_redeemed_info_include.setVisibilityOrGone(false)
                        box_pass_expire_inactive_include.setVisibilityOrGone(false)
                    }
                    // Active boxes with a confirmation code get either the tabbed pager, when
                    // shouldShowSelfRedeem holds, or the single partner fragment with the tabs
                    // hidden.
                    it.hasConfirmationCode() -> {
                        if (shouldShowSelfRedeem(it)) {
                            initAdapter()
                        } else {
                            replaceFragment()
                            boxTabs.setVisibilityOrGone(false)
                        }

                        findViewById<TextView>(R.id.box_pass_missing_info_voucher_label).text =
                            getString(R.string.voucher_n).replacePlaceholders()
                        box_pass_status.text = getString(R.string.active)
                        box_pass_status_group.setVisibilityOrGone(true)
                        box_pass_back_include.findViewById<TextView>(R.id.box_pass_back_confirmation_number).text =
                            it.voucherConfirmationCode
                        box_pass_partner_info_include.setVisibilityOrGone(true)
                        box_pass_missing_info_include.setVisibilityOrGone(false)
                        box_pass_redeemed_info_include.setVisibilityOrGone(false)
                        box_pass_expire_inactive_include.setVisibilityOrGone(false)
                        box_pass_share_button.setVisibilityOrGone(true)
                        box_pass_back_include.findViewById<View>(R.id.box_pass_back_confirmation_number)
                            .setVisibilityOrGone(true)
                        box_pass_back_include.findViewById<View>(R.id.box_pass_back_confirmation_label)
                            .setVisibilityOrGone(true)
                        box_pass_back_include.findViewById<View>(R.id.box_pass_back_conf_code_message)
                            .setVisibilityOrGone(false)
                    }
                    else -> {
                        box_pass_missing_info_include.findViewById<TextView>(R.id.box_pass_missing_info_voucher_number)
                            .text = it.voucherCode
                        box_pass_status_group.setVisibilityOrGone(false)

                        box_pass_partner_info_include.setVisibilityOrGone(false)
                        box_pass_missing_info_include.setVisibilityOrGone(true)

                        box_pass_share_button.setVisibilityOrGone(false)

                        box_pass_expire_inactive_include.setVisibilityOrGone(false)

                        box_pass_back_include.findViewById<View>(R.id.box_pass_back_confirmation_number)
                            .setVisibilityOrGone(false)
                        box_pass_back_include.findViewById<View>(R.id.box_pass_back_conf_code_message)
                            .setVisibilityOrGone(true)
                    }
                }
            }

        })

        // The self-redeem button is usable only while connected; a null connectivity value leaves
        // it unchanged.
        model.getConnectivityStateLive().observe(this, Observer { hasInternet ->
            hasInternet?.let {
                box_pass_self_redeem_button.isEnabled = it
            }
        })
    }

    /**
     * All three must hold: a non-stay box, not a special product, and the remote feature toggle
     * enabled.
     */
    private fun shouldShowSelfRedeem(it: Box) =
        it.isNonStayBox() && !it.isSpecialProduct() && FirebaseRemoteConfiguration.isSelfRedeemFeatureToggleEnabled

    /**
     * Despite its name, this only adds. It looks up a fragment by INFO_TAG first, so a fragment
     * already added, including one the manager restored after recreation, is not added a second
     * time.
     */
    private fun replaceFragment() {
        val instance = supportFragmentManager.findFragmentByTag(INFO_TAG) ?: BoxPassPartnerFragment.newInstance()
        if (!instance.isAdded) {
            supportFragmentManager.beginTransaction()
                .add(R.id.box_pass_partner_frame_layout, instance, INFO_TAG)
                .commit()
        }
    }

    /**
     * LocalDateTime.toString starts with the ISO year-month-day form. SimpleDateFormat.parse reads
     * that prefix and ignores the rest, so any time part is dropped before formatting in the
     * selected locale's SHORT style. Null input returns null.
     */
    private fun getParsedDate(date: LocalDateTime?): String? {
        date?.let {
            val inputDateFormat = SimpleDateFormat("yyyy-MM-dd", LanguageManager.selectedLocale)
            val outFormat = DateFormat.getDateInstance(DateFormat.SHORT, LanguageManager.selectedLocale)

            return outFormat.format(inputDateFormat.parse(it.toString()))
        }
        return null
    }

    /**
     * Position 1 is the redeem tab: it shows the self-redeem button and hides the flip/share row.
     * Any other position, or a null tab, does the reverse. Only a non-null position updates
     * currentPosition.
     */
    private fun updateTab(tab: TabLayout.Tab?) {
        tab?.position?.let { currentPosition = it }

        if (tab?.position == 1) {
            box_pass_flip_share.visibility = View.GONE
            box_pass_self_redeem_button.visibility = View.VISIBLE
        } else {
            box_pass_flip_share.visibility = View.VISIBLE
            box_pass_self_redeem_button.visibility = View.GONE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the live tab selection rather than currentPosition; initContent reads it back into
        // currentPosition on recreation.
        outState.putInt(KEY_POSITION, boxTabs.selectedTabPosition)

        super.onSaveInstanceState(outState)

        Log.v(TAG, "onSaveInstanceState(${boxTabs.selectedTabPosition})")
    }

    /**
     * Camera distance is in pixels, so the base value is scaled by density; for example, density
     * 2.0 gives 16000. A larger distance keeps the rotating faces from looking strongly distorted.
     */
    private fun changeCameraDistance() {
        val distance = 8000
        val scale = resources.displayMetrics.density * distance
        frontLayout?.cameraDistance = scale
        backLayout?.cameraDistance = scale
    }

    /**
     * Each cast assumes the animator resource's root is a set; it runs once, and the sets are
     * retargeted at each flip.
     */
    private fun loadAnimations() {
        setFrontOut = AnimatorInflater.loadAnimator(this, R.animator.front_flip_out) as AnimatorSet
        setFrontIn = AnimatorInflater.loadAnimator(this, R.animator.front_flip_in) as AnimatorSet
        setBackOut = AnimatorInflater.loadAnimator(this, R.animator.back_flip_out) as AnimatorSet
        setBackIn = AnimatorInflater.loadAnimator(this, R.animator.back_flip_in) as AnimatorSet
    }

    private fun findViews() {
        backLayout = findViewById(R.id.box_pass_back_include)
        frontLayout = findViewById(R.id.box_pass_front)
        partnerViewPager = box_pass_partner_info_include.findViewById(R.id.box_pass_partner_view_pager)
        backIntro = box_pass_back_include.findViewById(R.id.box_pass_back_intro)
    }

    /**
     * Self-redeem continues only when both location results are granted. Any other outcome for
     * code 2 is logged and reported to the model as a rejection, and other request codes go to
     * super.
     */
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Must match the request code passed to requestPermissions in the self-redeem click
        // handler.
        val PERMISSIONS_REQUEST_LOCATION = 2

        when (requestCode) {
            PERMISSIONS_REQUEST_LOCATION -> // If request for location.
                when {
                    grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED -> // all granted
                        onLocationPermissionGranted()
                    else -> {
                        Log.e("BoxPassActivity", "Permission not granted: " +
                                "results len = " + grantResults.size +
                                " Result code[0] = " + (if (grantResults.isNotEmpty()) grantResults[0].toString() else "(empty)") +
                                " Result code[1] = " + (if (grantResults.isNotEmpty()) grantResults[1].toString() else "(empty)"))
                        // If the request is cancelled, the result arrays are empty.
                        model.locationPermissionRejected()
                    }
                }
            else -> {
                Log.d("BoxPassActivity", "Got unexpected permission result: $requestCode")
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Shared end point of both permission paths: the click handler when permissions are already
     * held, and onRequestPermissionsResult after the user grants them. It passes LocationManager's
     * result for this activity to the model.
     */
    @SuppressLint("MissingPermission")
    private fun onLocationPermissionGranted() {
        // send Location update info
        model.locationPermissionGranted(
            LocationManager.getLocation(this, true)
            // this is safe to do here -- user already granted Permissions
        )
    }

    /**
     * Disconnects the location client that getLocation may have used, after the base teardown.
     */
    override fun onDestroy() {
        super.onDestroy()

        LocationManager.disconnectApiClient(this)
    }

    /**
     * Does not call super here; the model decides, and leaving the screen happens only when it
     * emits GoBackOneScreen to the handler below.
     */
    override fun onBackPressed() {
        model.backPressed()
    }

    /**
     * The handler returns true for the events it handles here and false for the rest.
     */
    override fun getBehaviourFactory(): ActivityBehaviourFactory =
        ConnectivityBehaviourFactory(this, { screenEvent: ScreenEvent ->  // Local routing functionality
            when (screenEvent) {
                ScreenEvent.GoToVoucherConfirmationCodeInputScreen -> {
                    OpenVoucherConfirmationCodeInputScreen.openVoucherConfirmationCodeInputScreenFromAuto(
                        this
                    ).navigate()

                    true
                }

                is ScreenEvent.GoBackOneScreen -> {
                    // super here is the activity's own onBackPressed, so the screen closes. The
                    // tab listener is then detached and the exit transition overridden with a
                    // slide-out.
                    super.onBackPressed()
                    tabSelectedListener?.let { boxTabs.removeOnTabSelectedListener(it) }
                    overridePendingTransition(R.anim.do_nothing, R.anim.slide_out)
                    true
                }

                else -> false
            }
        })

    /**
     * The factory runs only when no view model is stored for this activity, so after a
     * configuration change the existing model and its box id are reused.
     */
    override fun createViewModel(): BoxPassViewModel {
        val currentBoxId: String = intent.getStringExtra(CURRENT_BOX_KEY)
        return ViewModelProviders.of(this, BaseViewModelFactory {
            BoxPassViewModel(application, currentBoxId)
        }).get(BoxPassViewModel::class.java)
    }
}
