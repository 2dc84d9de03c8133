/*
 * Runs the account-deletion dialog by showing one of four sub-layouts: question, loading, error or
 * success. The question layout is set up directly when the view is created. The other three appear
 * when render receives a DeleteAccountState after the yes button asks the view model for deletion.
 * Each layout also sets whether the dialog can be cancelled, and only loading blocks cancelling.
 * On success the finish button clears the session through the injected service before dismissing.
 * On error the user can copy a recipient email address to the clipboard.
 */
package com.norvino.beneficiary.settings.account

import accountdeletion.DeleteAccountState
import accountdeletion.DeleteAccountViewModel
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.norvino.beneficiary.core.lifecycle.fragment.StatefulDialogFragment
import com.norvino.beneficiary.core.utils.hideView
import com.norvino.beneficiary.core.utils.setOnClick
import com.norvino.beneficiary.core.utils.showView
import com.norvino.beneficiary.core.utils.withActivity
import databinding.DeleteAccountBinding
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders as fillPlaceholders
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.norvino.smartboxbeneficiary.R.color as ColorResources
import com.norvino.smartboxbeneficiary.R.string as StringResources
import services.AccountDeletionService

internal class DeleteAccountFragment :
    StatefulDialogFragment<DeleteAccountBinding, DeleteAccountViewModel, DeleteAccountState>() {
    override val viewModel by viewModel<DeleteAccountViewModel>()
    /**
     * Lazy, so getString runs only on first use, which is the copy click on the error layout, when
     * the fragment has a context.
     */
    private val emailRecipient by lazy {
        getString(StringResources.delete_account_email_recipient)
    }
    private val accountService: AccountDeletionService by inject()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): DeleteAccountBinding =
        DeleteAccountBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindCloseButton()
        // The question layout is not a DeleteAccountState, so it is shown here before any state
        // arrives; render only switches among the three view model states.
        showQuestionState()
    }

    /**
     * Every branch hides all other layouts itself, so states can arrive in any order without two
     * layouts showing at once.
     */
    override fun render(state: DeleteAccountState) {
        when (state) {
            is DeleteAccountState.LoadingState -> showLoadingState()

            is DeleteAccountState.ErrorState -> showErrorState()

            is DeleteAccountState.SuccessState -> showSuccessState()
        }
    }

    private fun showQuestionState() {
        setDialogDismissable(true)

        // If the fragment has no context, the close icon simply keeps its untinted colour.
        context?.let {
            binding.close.setColorFilter(
                ContextCompat.getColor(
                    it,
                    ColorResources.light_gray_background
                ),
                PorterDuff.Mode.MULTIPLY
            )
        }

        binding.apply {
            questionLayout.root.showView()
            errorLayout.root.hideView()
            loadingLayout.root.hideView()
            successLayout.root.hideView()
            // The "brand" placeholder in the question text is filled with a fixed value rather
            // than one read from resources.
            questionLayout.message.text =
                getString(StringResources.delete_account_question).fillPlaceholders("brand" to "Giftora")
        }

        binding.questionLayout.yes.setOnClick(viewLifecycleOwner.lifecycleScope) {
            // Uses the fragment's lifecycleScope, not the view's, so the deletion request is not
            // cancelled just because the view is destroyed.
            lifecycleScope.launch {
                viewModel.requestDeletion()
            }
        }
        binding.questionLayout.no.setOnClick(viewLifecycleOwner.lifecycleScope) {
            dismiss()
        }
    }

    private fun showErrorState() {
        setDialogDismissable(true)

        binding.apply {
            errorLayout.root.showView()
            successLayout.root.hideView()
            loadingLayout.root.hideView()
            // The animation is stopped as well as hidden, so it does not keep running behind the
            // error layout.
            loadingLayout.loadingView.stopAnimation()
            questionLayout.root.hideView()
            close.showView()

            // The body resource is parsed as HTML in legacy mode, so any markup in the string
            // becomes styled text.
            errorLayout.message.text =
                HtmlCompat.fromHtml(
                    getString(
                        StringResources.delete_account_error_body
                    ),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
        }

        // Copy the recipient's email address
        binding.errorLayout.copy.setOnClick(viewLifecycleOwner.lifecycleScope) {
            withActivity { activity ->
                val clipboard =
                    ContextCompat.getSystemService(activity, ClipboardManager::class.java)
                val clip = ClipData.newPlainText("email", emailRecipient)
                // If no ClipboardManager is returned, nothing is copied, but the confirmation
                // toast below is still shown.
                clipboard?.setPrimaryClip(clip)
                Toast.makeText(
                    activity,
                    getString(StringResources.delete_account_copy_email),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun showLoadingState() {
        // While the request runs, back presses, outside touches and the hidden close button cannot
        // dismiss the dialog, so the user cannot leave mid-request.
        setDialogDismissable(false)

        binding.apply {
            loadingLayout.root.showView()
            loadingLayout.loadingView.startAnimation()
            questionLayout.root.hideView()
            errorLayout.root.hideView()
            successLayout.root.hideView()
            // The close button is hidden here; the error and success layouts show it again.
            close.hideView()
        }
    }

    private fun showSuccessState() {
        setDialogDismissable(true)

        binding.apply {
            successLayout.root.showView()
            loadingLayout.root.hideView()
            loadingLayout.loadingView.stopAnimation()
            questionLayout.root.hideView()
            errorLayout.root.hideView()
            close.showView()
        }

        binding.successLayout.finish.setOnClick(viewLifecycleOwner.lifecycleScope) {
            // The session is cleared before dismiss, so the dialog never closes from this button
            // with the session still active.
            accountService.clearSession()
            dismiss()
        }
    }

    private fun bindCloseButton() =
        binding.close.setOnClick(viewLifecycleOwner.lifecycleScope) { dismiss() }

    /**
     * Both flags are set together, so outside touches and back presses always agree on whether the
     * dialog can be dismissed.
     */
    private fun setDialogDismissable(isDismissable: Boolean) {
        dialog?.setCanceledOnTouchOutside(isDismissable)
        dialog?.setCancelable(isDismissable)
    }

    companion object {
        fun show(manager: FragmentManager) {
            // The fixed tag lets the FragmentManager find this dialog again by name.
            DeleteAccountFragment().show(manager, "ACCOUNT_DELETE")
        }
    }
}
