package com.norvino.beneficiary.booking.register.manual

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.norvino.beneficiary.booking.BookingEntryPoints
import com.norvino.beneficiary.booking.register.BaseVoucherRegisterFragment
import com.norvino.smartboxbeneficiary.extensions.views.hideKeyboard
import com.norvino.beneficiary.core.utils.setClickHandler
import com.norvino.smartboxbeneficiary.extensions.views.showKeyboard
import com.norvino.beneficiary.domain.legacy.vouchers.register.VoucherRegisterModeLegacy
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import databinding.FragmentManualRegisterBinding
import com.norvino.smartboxbeneficiary.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import registration.RegisterAnalytics
import registration.RegisterModeSelector
import registration.RegisterNavigator
import registration.RegisterSession
import com.norvino.beneficiary.core.utils.MathUtils

/**
 * Screen that allows entering a voucher code manually.
 *
 * This fragment forwards user interactions to [ManualRegisterViewModel] and renders its states.
 */
class ManualRegisterFragment : BaseVoucherRegisterFragment<FragmentManualRegisterBinding, ManualRegisterState>() {

    override val viewModel: ManualRegisterViewModel by viewModel()

    private val syncService: MathUtils by inject()
    private val registerRepository: RegisterAnalytics by inject()
    private val registerSession: RegisterSession by inject()
    private val modeNavigator: RegisterModeSelector by inject()
    private val feedbackHandler: RegisterNavigator by inject()

    /**
     * Inflates the binding for this fragment and attaches it to [container].
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentManualRegisterBinding {
        return FragmentManualRegisterBinding.inflate(inflater, container, true)
    }

    /**
     * Configures the view and hooks user interactions.
     * @param view     Already-inflated view for the fragment.
     * @param savedInstanceState Saved state from the previous instance of this fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        showManualHint()
        bindInputListeners()
        bindButtons()
    }

    /**
     * Sets the toolbar's navigation icon.
     */
    private fun setupToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.ic_arrow_left_primary_color)
    }

    /**
     * Shows the keyboard for the code input and displays the manual hint text.
     */
    private fun showManualHint() {
        binding?.codeInput?.let { input ->
            input.showKeyboard()
        }
        binding?.hintText?.apply {
            val rawHint = getString(R.string.register_box_manual_hint)
            text = rawHint.replacePlaceholder("brand", "Norvino")
        }
    }

    /**
     * Attaches the text and focus listeners to the input field.
     */
    private fun bindInputListeners() {
        binding?.codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // The stored code is updated before the view model is told, on every edit. A null
                // Editable is ignored.
                s?.toString()?.let { code ->
                    setCode(code)
                    viewModel.onCodeChanged(code)
                }
            }
        })

        // Only gaining focus does anything here. Losing focus leaves the keyboard as it is.
        binding?.codeInput?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                binding?.codeInput?.let { input ->
                    input.showKeyboard()
                }
            }
        }
    }

    /**
     * Binds the toolbar navigation, the submit button and the mode button.
     */
    private fun bindButtons() {
        binding?.toolbar?.setNavigationOnClickListener {
            navigateBack()
        }

        binding?.submitButton?.setClickHandler(lifecycleScope) { view ->
            view.isEnabled = false
            view.hideKeyboard()
            viewModel.submit(enteredCode())
        }

        binding?.modeButton?.setClickHandler(lifecycleScope) {
            modeNavigator.select(VoucherRegisterModeLegacy.MANUAL)
        }
    }

    /**
     * Renders the given state of the manual register screen.
     */
    override fun renderState(state: ManualRegisterState) {
        when (state) {
            is ManualRegisterState.Idle -> hideLoading()
            is ManualRegisterState.Loading -> showLoading()
            is ManualRegisterState.Completed -> {
                hideLoading()
                // The input is emptied before navigating away, so the old code is gone if the user
                // comes back to this screen.
                clearInput()
                binding?.codeInput?.clearFocus()

                val nav = ManualRegisterNavigation.create(BookingEntryPoints.EXPERIENCE_LIST_NON_STAY)
                findNavController().navigate(nav)
            }
            is ManualRegisterState.ButtonEnabled -> {
                binding?.submitButton?.isEnabled = state.enabled
            }
            is ManualRegisterState.Validate -> {
                // Validate makes the view model re-check whatever is already in the field, without
                // waiting for the user to type.
                viewModel.onCodeChanged(enteredCode())
            }
            is ManualRegisterState.SessionStarted -> {
                showCode(state.code)
                registerSession.track()
            }
            is ManualRegisterState.Registered -> {
                binding?.codeInput?.clearFocus()
                showCode(state.code)
                showMessage(state.message)
                registerRepository.track()
            }
            is ManualRegisterState.Feedback -> {
                binding?.codeInput?.clearFocus()
                showMessage(state.message)
                feedbackHandler.show()
            }
            is ManualRegisterState.Error -> {
                // Loading is hidden before the dialog opens. Closing the dialog empties the field
                // and shows the keyboard again for another attempt.
                hideLoading()
                showErrorDialog(state)
            }
        }
    }

    /**
     * Displays a modal alert for an error state.
     */
    private fun showErrorDialog(state: ManualRegisterState.Error) {
        showAlert(
            titleResId = R.string.error_title_voucher_code,
            message = state.message
        ) { _, _ ->
            clearInput()
            focusInput()
        }
    }

    /**
     * Clears the user input field and resets the internal representation of the entered code.
     */
    private fun clearInput() {
        // Setting the text to "" fires the watcher too, so the view model also receives the empty
        // code and can update the button.
        setCode("")
        binding?.codeInput?.setText("")
    }

    /**
     * Shows the keyboard for the input field.
     */
    private fun focusInput() {
        binding?.codeInput?.let { input ->
            input.showKeyboard()
        }
    }

    /**
     * Selects the manual register mode and focuses the input with the keyboard shown.
     */
    override fun onStart() {
        super.onStart()
        // onStart runs again each time the screen becomes visible, so the mode, focus and keyboard
        // are set again on every return.
        selectMode(VoucherRegisterModeLegacy.MANUAL)
        binding?.codeInput?.requestFocus()
        binding?.codeInput?.showKeyboard()
    }

    /**
     * Releases the view model state, clears the input focus and hides the keyboard.
     */
    override fun onStop() {
        // The view model is released before super.onStop(), while the binding is still in use
        // below.
        viewModel.release()
        binding?.codeInput?.clearFocus()
        binding?.codeInput?.hideKeyboard()
        super.onStop()
    }
}
