/*
 * Shows the register-box tutorial, and its button checks the device for any camera before asking
 * for the camera permission with Peko inside a coroutine. A granted permission starts registration
 * through the injected RegisterService. Every denial, a cancellation and a device without a camera
 * all go to the navigator's camera-unavailable screen. The layout text is set once in
 * onViewCreated and render ignores state, so state updates change nothing on screen.
 */
package com.norvino.beneficiary.vouchers.home.register

import events.UiEvent
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.markodevcic.peko.Peko
import com.markodevcic.peko.PermissionResult
import com.norvino.beneficiary.common_ui.base.BaseViewBindingFragment
import com.norvino.beneficiary.core.utils.setOnClick as onClick
import databinding.RegisterBoxBinding
import com.norvino.beneficiary.core.utils.FeatureChecker as DeviceFeatureChecker
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import html.HtmlFormatter
import kotlinx.coroutines.launch
import navigation.Navigator
import navigation.RegisterService
import navigation.showCameraUnavailable
import org.koin.android.ext.android.get
import com.norvino.smartboxbeneficiary.R
import state.RegisterState
import kf.StatePersistence
import utils.PlaceholderUtils

class RegisterFragment : BaseViewBindingFragment<RegisterBoxBinding, RegisterState>() {

    private var showBoxTutorial = false
    private val logger = Logger()
    override var presenter: StatePersistence<RegisterState>? = null

    private val registerService: RegisterService by lazy { get() }
    private val navigator: Navigator by lazy { get() }

    val isOfflineViewEnabled: Boolean
        get() = showBoxTutorial

    /**
     * Returns REGISTER_BOX for any state.
     */
    override fun resolveEvent(state: RegisterState): UiEvent = UiEvent.REGISTER_BOX

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): RegisterBoxBinding =
        RegisterBoxBinding.inflate(inflater, container, false)

    @Suppress("EmptyFunctionBlock")
    override fun render(state: RegisterState) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The brand placeholder in the title resource is filled with a fixed name; binding is
        // nullable, so a missing binding skips these assignments.
        binding?.title?.text = PlaceholderUtils.replace(
            getString(R.string.register_box_tutorial_title),
            "brand" to "Presentia"
        )
        // The info resource is parsed as HTML with flags 0.
        binding?.info?.text = HtmlFormatter.fromHtml(getString(R.string.register_box_tutorial_info), 0)
        binding?.button?.onClick(viewLifecycleOwner.lifecycleScope) {
            gotToVoucherInputScreen()
        }
    }

    private fun gotToVoucherInputScreen() {
        // With no attached context the checker is null, the comparison with true is false, and the
        // user goes to the camera-unavailable screen.
        val deviceFeatureChecker = context?.let { DeviceFeatureChecker(it) }
        if (deviceFeatureChecker?.hasFeature(PackageManager.FEATURE_CAMERA_ANY) == true) {
            lifecycleScope.launch {
                try {
                    // A tap while another Peko request is pending is ignored, so repeated taps
                    // don't start overlapping requests.
                    if (Peko.isRequestInProgress()) return@launch
                    // Denied or cancelled takes the same path as a device without camera
                    when (Peko.requestPermissionsAsync(requireContext(), Manifest.permission.CAMERA)) {
                        is PermissionResult.Denied.JustDenied,
                        is PermissionResult.Denied.NeedsRationale,
                        is PermissionResult.Cancelled,
                        is PermissionResult.Denied.DeniedPermanently -> navigator.showCameraUnavailable()
                        is PermissionResult.Granted -> registerService.startRegistration()
                    }
                } catch (e: Throwable) {
                    // Any failure is only logged under the RegisterFragment tag, so neither
                    // registration nor navigation happens.
                    logger.e("RegisterFragment", e)
                }
            }
        } else {
            navigator.showCameraUnavailable()
        }
    }
}
