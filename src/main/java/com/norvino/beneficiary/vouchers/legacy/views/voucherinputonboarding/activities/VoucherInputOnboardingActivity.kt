/*
 * Shows a tutorial screen with a formatted title and an HTML-rendered body, then passes two click
 * streams to the view model. Clicks on the Next button are each mapped to a pair of camera
 * availability and permission state. The second stream comes from the toolbar through qc.a_2.a and
 * is delayed with withDelay. Back handling follows the same loop as the help screen: onBackPressed
 * calls viewModel.onBackClick, and a returned UiEvent.Back runs the superclass behaviour.
 */
package com.norvino.beneficiary.vouchers.legacy.views.voucherinputonboarding.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import actionbar.ToolbarStyler
import backpress.BackPressHandler
import backpress.DefaultBackPressHandler
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import events.UiEvent
import html.HtmlUtils
import inputonboarding.VoucherInputOnboardingViewModel
import permissions.PermissionHelper
import permissions.PermissionResultListener
import resources.R
import rx.withDelay
import textformat.TextFormatter

class VoucherInputOnboardingActivity : BaseNorvinoBehaviourActivity<VoucherInputOnboardingViewModel>() {

    override fun createBackPressHandler(): BackPressHandler = DefaultBackPressHandler(this) { uiEvent ->
        var handled = false
        when (uiEvent) {
            is UiEvent.Back -> {
                // The qualified super call bypasses the override below, so the back event is not
                // sent to the view model again.
                super@VoucherInputOnboardingActivity.onBackPressed()
                handled = true
            }
        }
        return@DefaultBackPressHandler handled
    }

    override fun onBackPressed() {
        viewModel.onBackClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setupViews sets the layout, so it has to run before bindActions looks up the button and
        // the toolbar.
        setupViews()
        bindActions()
    }

    private fun setupViews() {
        setContentView(R.layout.activity_voucher_input_onboarding)
        title = ""

        setSupportActionBar(findViewById(R.id.scan_info_pre_toolbar))

        // Styling is skipped if no action bar is attached.
        supportActionBar?.run {
            ToolbarStyler.setNavigationIcon(this, R.drawable.ic_arrow_left_primary_color)
        }

        findViewById<TextView>(R.id.scan_info_pre_title).text =
            TextFormatter.format(getString(R.string.register_box_tutorial_title))

        findViewById<TextView>(R.id.scan_info_pre_text).text =
            HtmlUtils.fromHtml(getString(R.string.register_box_tutorial_info))
    }

    override fun createViewModel(): VoucherInputOnboardingViewModel {
        // No factory is given, so the default provider creates this view model with no openType
        // argument.
        return ViewModelProviders.of(this).get(VoucherInputOnboardingViewModel::class.java)
    }

    // Pairs camera availability with the permission state reported while requesting it.
    private fun checkCameraPermission(): Pair<Boolean, PermissionHelper.PermissionState?> {
        // Without a camera feature, the result is (false, null) and no permission request is made.
        val hasCameraFeature = PermissionHelper.hasFeature(this, PackageManager.FEATURE_CAMERA)
        return if (hasCameraFeature) {
            // The state is filled by whichever listener callback fires during requestPermissions,
            // and reading it at the return expects that callback to have run already.
            lateinit var permissionState: PermissionHelper.PermissionState
            val listenerCallback = object : PermissionResultListener {
                override fun onPermissionGranted() {
                    permissionState = PermissionHelper.PermissionState.PERMISSION_GRANTED
                }

                override fun onNeedPermission() {
                    permissionState = PermissionHelper.PermissionState.ON_NEED_PERMISSION
                }

                override fun onPermissionDeniedNeverAskAgain() {
                    permissionState = PermissionHelper.PermissionState.PERMISSION_DENIED_WITH_NEVER_ASK_AGAIN
                }
            }
            PermissionHelper.requestPermissions(this, listOf(Manifest.permission.CAMERA), listenerCallback)
            // When the camera is present, the first value is always true and the second is one of
            // the three listener states.
            return Pair(hasCameraFeature, permissionState)
        } else {
            return Pair(hasCameraFeature, null)
        }
    }

    private fun bindActions() {
        // The permission check is run again on every Next click, so each click makes a fresh
        // camera permission request.
        viewModel.bindClicks(
            findViewById<Button>(R.id.scan_info_pre_next_button).clicks().map { checkCameraPermission() },
            qc.a_2.a(findViewById<Toolbar>(R.id.scan_info_pre_toolbar)).withDelay()
        )
    }
}
