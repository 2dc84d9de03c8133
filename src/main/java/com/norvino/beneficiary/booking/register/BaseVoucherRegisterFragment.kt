package com.norvino.beneficiary.booking.register

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.addCallback
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import com.norvino.beneficiary.domain.legacy.vouchers.register.VoucherRegisterModeLegacy
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import errors.ApiError
import model.ErrorMessage
import model.Product
import org.koin.android.ext.android.inject
import registration.RegisterSession
import viewmodel.BaseViewModel

/**
 * A register screen of the register flow (VoucherRegisterActivity): it shows its binding over a
 * loading indicator, renders the states and events of its view model, and keeps the voucher of
 * the registration, the register mode and what is typed.
 */
abstract class BaseVoucherRegisterFragment<B : ViewBinding, S> : Fragment() {

    abstract val viewModel: BaseViewModel<S>

    protected var binding: B? = null
        private set

    private val session: RegisterSession by inject()
    private var loader: View? = null
    private var code = ""
    private val inputValues = Array(CONFIRMATION_CODE_LENGTH) { "" }

    /** The box of the voucher in registration. */
    protected val product: Product?
        get() = session.product?.let { Product(it.id, it.name.orEmpty(), it.description, it.images?.map { image -> image.url }) }

    /** Inflates the screen's binding into (attached to) [container]. */
    protected abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): B

    protected open fun renderState(state: S) = Unit

    protected open fun handleEvent(event: S) = Unit

    protected open fun canNavigateBack(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).also { frame ->
            binding = inflateBinding(inflater, frame)
            loader = ProgressBar(inflater.context).apply { visibility = View.GONE }
            frame.addView(loader, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner, ::renderState)
        viewModel.events.observe(viewLifecycleOwner, ::handleEvent)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (canNavigateBack()) navigateBack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        loader = null
    }

    /** The voucher number in registration. */
    protected fun rawCode(): String = session.code

    /** The confirmation code typed so far, one digit a field. */
    protected fun voucherCode(): String = inputValues.joinToString("")

    protected fun setInputValue(position: Int, value: String) {
        inputValues[position] = value
    }

    /** The typed voucher number. */
    protected fun setCode(code: String) {
        this.code = code
    }

    protected fun enteredCode(): String = code

    /** Makes [code] the voucher number that the register screens show. */
    protected fun showCode(code: String) {
        session.code = code
    }

    protected fun currentMode(): VoucherRegisterModeLegacy = session.mode

    protected fun selectMode(mode: VoucherRegisterModeLegacy) {
        session.mode = mode
    }

    protected fun showLoading() {
        loader?.visibility = View.VISIBLE
    }

    protected fun hideLoading() {
        loader?.visibility = View.GONE
    }

    protected fun showLoader() = showLoading()

    protected fun hideLoader() = hideLoading()

    protected fun showMessage(message: String) {
        if (message.isNotEmpty()) Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    /** Tells the user about the voucher that the backend answered. */
    protected fun showError(voucherDetails: ErrorMessage) = showMessage(voucherDetails.message)

    protected fun showAlert(@StringRes titleResId: Int, message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(requireContext())
            .setTitle(titleResId)
            .setMessage(message)
            .setPositiveButton(R.string.ok, okListener)
            .setCancelable(false)
            .show()
    }

    /** The backend's error, in the words of its error code. */
    protected fun showErrorDialog(@StringRes titleId: Int, event: ApiError, okListener: DialogInterface.OnClickListener) =
        showAlert(titleId, AppErrorFactory.from(event.cause ?: event, titleId).getLocalizedMessage(requireContext()), okListener)

    /** Back to the previous register screen, or out of the registration from the first one. */
    protected fun navigateBack() {
        if (!findNavController().navigateUp()) closeScreen()
    }

    protected fun closeScreen() {
        requireActivity().finish()
    }

    private companion object {
        const val CONFIRMATION_CODE_LENGTH = 3
    }
}
