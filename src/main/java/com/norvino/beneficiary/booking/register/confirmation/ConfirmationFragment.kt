/*
 * Drives a screen where the user types a confirmation code into a row of boxes to register a
 * voucher, shown beside the product image and the grouped raw code. Each text change stores that
 * box's value and sends the joined code to the view model. The view model answers with
 * ConfirmationEvent values, which handleEvent turns into loader, animation, dialog or navigation
 * changes. Focus moves forward when a box gets text and backward when delete is pressed in an
 * empty box. Inputs are disabled during the success animation and re-enabled on error, and that
 * enabled state also decides whether back navigation is allowed.
 */
package com.norvino.beneficiary.booking.register.confirmation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputLayout
import com.norvino.beneficiary.booking.register.BaseVoucherRegisterFragment
import com.norvino.beneficiary.core.utils.ImageLoader
import com.norvino.smartboxbeneficiary.extensions.views.hideKeyboard
import com.norvino.beneficiary.core.utils.setEnabledState
import com.norvino.smartboxbeneficiary.extensions.views.showKeyboard
import com.norvino.beneficiary.domain.legacy.vouchers.register.VoucherRegisterModeLegacy
import app.ui.binding.ConfirmationBinding
import registration.RegisterAnalytics
import registration.RegisterModeSelector
import registration.RegisterNavigator
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import com.norvino.smartboxbeneficiary.extensions.views.children

internal class ConfirmationFragment :
    BaseVoucherRegisterFragment<ConfirmationBinding, ConfirmationEvent>() {

    companion object

    private val modeSelector: RegisterModeSelector by inject()
    private val analytics: RegisterAnalytics by inject()
    private val navigator: RegisterNavigator by inject()

    override val viewModel: RegisterConfirmationViewModel by viewModel()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        ConfirmationBinding.inflate(inflater, container, true)

    override fun handleEvent(event: ConfirmationEvent) {
        when (event) {
            is ConfirmationEvent.OnRetryRequested -> showLoader()
            is ConfirmationEvent.OnDismissRequested -> hideLoader()
            is ConfirmationEvent.OnCanProcessConfirmationVoucher -> {
                // Confirmation starts only when the view model reports canProcess as true and a
                // product is present; the keyboard is hidden before the call.
                if (event.canProcess) {
                    product?.let { product ->
                        binding?.root?.hideKeyboard()
                        viewModel.confirmVoucher(
                            rawCode = rawCode(),
                            voucherCode = voucherCode(),
                            product = product
                        )
                    }
                }
            }
            is ConfirmationEvent.OnNetworkStateChanged -> {
                // On a network change, the code currently typed is sent to the view model again,
                // the same call every text change makes.
                viewModel.onConfirmationCodeEntered(voucherCode())
            }
            is ConfirmationEvent.OnVoucherAuthenticated -> {
                // Both success events wait for the 2000 ms animation to end before their
                // follow-up; authentication then tracks analytics, and registration then navigates
                // to the next step.
                showSuccessAnimation {
                    showError(event.voucherDetails)
                    analytics.track()
                }
            }
            is ConfirmationEvent.OnVoucherRegistered -> {
                showSuccessAnimation {
                    showError(event.voucherDetails)
                    navigator.navigateNext()
                }
            }
            is ConfirmationEvent.OnError -> {
                // Inputs are re-enabled first, undoing the disabling done by showSuccessAnimation,
                // so the boxes can be retyped after the dialog's OK.
                setInputsEnabled(true)
                hideLoader()
                showVoucherError(event)
            }
        }
    }

    /**
     * Defers to the base class only while every input is enabled; during the success animation the
     * inputs are disabled, so back returns false.
     */
    override fun canNavigateBack(): Boolean =
        if (areAllInputsFilled()) {
            super.canNavigateBack()
        } else {
            false
        }

    override fun onStart() {
        super.onStart()
        // The register mode is passed to the view model on every start, not only the first.
        viewModel.setRegisterMode(currentMode())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindVoucherDetails()
        bindClickListeners()
        bindInputListeners()
    }

    private fun bindVoucherDetails() {
        // Because let is inline, the return below exits bindVoucherDetails itself, so an empty
        // image list also leaves the code text, first-box focus and message unset.
        product?.imageUrls?.let { images ->
            val imageModel = images.getOrNull(0) ?: return
            val requestOptions = RequestOptions()
                .override(Int.MIN_VALUE)
                .placeholder(R.drawable.ic_box_placeholder)
                .error(R.drawable.ic_box_placeholder)
            ImageLoader.loadImage(imageModel, binding?.imageBox, requestOptions)
        }
        // The raw code is cut into groups of three joined by spaces, e.g. "ABCDEFG" becomes "ABC
        // DEF G".
        binding?.textCode?.text = rawCode().chunked(3).reduce { acc, chunk ->
            "$acc $chunk"
        }
        focusInput(0)
        // The message is the voucher string with its brand placeholder filled in.
        binding?.textMessage?.text = getString(R.string.voucher).replacePlaceholder(
            key = "brand",
            value = "Giftora"
        )
    }

    private fun bindClickListeners() {
        binding?.buttonClose?.setOnClickListener { closeScreen() }
        // Manual entry only hands the MANUAL mode to the mode selector; this screen does nothing
        // else in response.
        binding?.buttonManualEntry?.setOnClickListener {
            modeSelector.select(VoucherRegisterModeLegacy.MANUAL)
        }
    }

    private fun bindInputListeners() {
        // Every child of the container must be a TextInputLayout, since the cast is unchecked; the
        // child's index becomes the box position used by the focus and clear helpers.
        val inputViews: Iterable<View>? = binding?.containerInputs?.children?.asIterable()
        inputViews?.forEachIndexed { index, view ->
            val inputLayout = view as TextInputLayout
            inputLayout.addOnDeleteKeyListener(index)
            inputLayout.addTextWatcher(index)
        }
    }

    private fun showSuccessAnimation(onSuccessAnimated: () -> Unit) {
        setInputsEnabled(false)
        // The loader text starts invisible at zero scale and grows to full size with a bounce over
        // 2000 ms; the callback runs from onAnimationEnd, which Animator also calls when the
        // animation is cancelled.
        binding?.textLoader?.apply {
            visibility = View.VISIBLE
            // Initial state
            alpha = 0f
            scaleX = 0f
            scaleY = 0f
            // Apply the animation
            animate()
                .setDuration(2000L)
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(BounceInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        onSuccessAnimated()
                    }
                })
        }
    }

    private fun setInputsEnabled(isEnabled: Boolean) {
        // Unlike bindInputListeners, this skips any child that is not a TextInputLayout instead of
        // failing on it.
        val inputLayouts: Sequence<TextInputLayout>? = binding
            ?.containerInputs
            ?.children
            ?.filterIsInstance<TextInputLayout>()
        inputLayouts?.forEach { inputLayout ->
            inputLayout.setEnabledState(isEnabled)
        }
    }

    private fun showVoucherError(event: ConfirmationEvent.OnError) {
        // Pressing OK empties every box and puts focus back on the first one.
        showErrorDialog(
            titleId = R.string.error_title_voucher_confirmation_code,
            event = event.error,
            okListener = { _, _ ->
                clearAllInputs()
                focusInput(0)
            }
        )
    }

    /**
     * Checks that each box's edit text is enabled, not whether it holds text; an empty container
     * gives true, and a missing binding gives false.
     */
    private fun areAllInputsFilled(): Boolean =
        binding
            ?.containerInputs
            ?.children
            ?.filterIsInstance<TextInputLayout>()
            ?.all { inputLayout ->
                inputLayout.editText?.isEnabled == true
            }
            ?: false

    private fun TextInputLayout.addOnDeleteKeyListener(position: Int) {
        editText?.setOnKeyListener { view: View, keyCode: Int, event: KeyEvent ->
            // If the event is a key-down event on the "delete" key
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                // Delete moves back only when this box is already empty: the previous box gets
                // focus and is cleared, so delete in empty box 2 empties box 1 and lands there. In
                // box 0, position -1 is clamped to 0, so focus stays put.
                val inputValue = editText?.text
                if (inputValue.isNullOrEmpty()) {
                    view.clearFocus()
                    val newPosition = position - 1
                    focusInput(newPosition)
                    clearInput(newPosition)
                }
            }
            // Always return false so the key event is not consumed
            false
        }
    }

    private fun TextInputLayout.addTextWatcher(position: Int) {
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, after: Int) = Unit

            override fun afterTextChanged(editable: Editable?) {
                // This runs on every change, including the setText("") calls from clearInput and
                // clearAllInputs, so clearing also updates the stored value and the view model.
                val text = editable?.toString() ?: return
                setInputValue(position, text)
                viewModel.onConfirmationCodeEntered(voucherCode())
                // Focus advances only on non-empty text; from the last box position 3 is passed,
                // and focusInput ignores it.
                if (text.isNotEmpty()) {
                    focusInput(position + 1)
                }
            }
        })
    }

    private fun clearAllInputs() {
        val inputLayouts: Sequence<TextInputLayout>? = binding?.containerInputs?.children?.filterIsInstance<TextInputLayout>()
        inputLayouts?.forEach { inputLayout ->
            inputLayout.editText?.setText("")
        }
    }

    /**
     * Clamps any index into 0..2, e.g. -1 becomes 0 and 5 becomes 2.
     */
    private fun coerceIndex(index: Int) = index.coerceIn(0 until 3)

    private fun clearInput(index: Int) {
        val inputLayouts: List<TextInputLayout>? = binding?.containerInputs?.children?.filterIsInstance<TextInputLayout>()?.toList()
        val targetInputLayout = inputLayouts?.get(coerceIndex(index))
        targetInputLayout?.editText?.setText("")
    }

    private fun focusInput(index: Int) {
        // Indexes of 3 or more are ignored rather than clamped, while negative ones are clamped to
        // 0 by coerceIndex.
        if (index < 3) {
            val inputLayouts: List<TextInputLayout>? = binding?.containerInputs?.children?.filterIsInstance<TextInputLayout>()?.toList()
            val targetInputLayout = inputLayouts?.get(coerceIndex(index))
            targetInputLayout?.requestFocus()
            // The keyboard is shown 50 ms after the focus request, posted on the layout's message
            // queue rather than opened at once.
            targetInputLayout?.postDelayed({
                targetInputLayout.editText?.showKeyboard()
            }, 50L)
        }
    }
}
