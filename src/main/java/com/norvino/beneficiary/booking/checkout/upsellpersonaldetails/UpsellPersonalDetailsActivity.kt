/*
 * Activity for a booking checkout step with a personal-details form, built on
 * BaseFormInputActivity and backed by UpsellPersonalDetailsViewModel. bindFormInputs connects the
 * title, close events, the two action-bar clicks and the two toggles to the view model, and
 * collects form validity to switch the stay button on or off. bindStepIndicator sets whether the
 * form is editable, resets the bottom bar and fills in the contact and terms texts. Each onResume
 * runs the shop-loading use case in lifecycleScope.
 */
package com.norvino.beneficiary.booking.checkout.upsellpersonaldetails

import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import behaviour.BehaviourFactory
import behaviour.BookingPage
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.norvino.smartboxbeneficiary.R
import com.norvino.beneficiary.booking.checkout.base.BaseFormInputActivity
import com.jakewharton.rxbinding3.view.clicks
import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.setEditable
import com.norvino.beneficiary.data.vouchers.legacy.utils.Utils
import app.checkout.ui.CreatorViewModelFactory
import app.checkout.ui.applyStyle
import app.ui.binding.UpsellPersonalDetailsBinding
import booking.checkout.base.FragmentLauncher as FragmentHelper
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import params.LoadShopParams
import text.markdownToSpanned
import usecase.LoadShopUseCase
import booking.checkout.upsellpersonaldetails.UpsellPersonalDetailsViewModel
import java.util.concurrent.CancellationException
import java.util.regex.Pattern

class UpsellPersonalDetailsActivity : BaseFormInputActivity<UpsellPersonalDetailsViewModel>() {

    companion object {
        private const val TAG = "UpsellPersonalDetailsActivity"
    }

    /**
     * Injected by Koin and resolved lazily on first access, which is in onResume.
     */
    private val bookingService: LoadShopUseCase by inject()

    override fun createBehaviour(): BehaviourFactory {
        return BookingPage(this)
    }

    /**
     * The factory lambda runs only when this activity has no view model yet, so the same instance
     * outlives configuration changes.
     */
    override fun createViewModel(): UpsellPersonalDetailsViewModel {
        return ViewModelProviders.of(
            this,
            CreatorViewModelFactory {
                UpsellPersonalDetailsViewModel(application)
            }
        ).get(UpsellPersonalDetailsViewModel::class.java)
    }

    override fun inflateBinding(inflater: LayoutInflater) =
        UpsellPersonalDetailsBinding.inflate(inflater)

    override fun bindFormInputs() {
        super.bindFormInputs()

        // The action bar title changes only when both the form state and its title are non-null.
        viewModel.getFormStateLive().observe(this) { activity ->
            activity?.title?.let { this.supportActionBar?.setTitle(it) }
        }

        // Focus is cleared on every event, null or not, but a fragment is launched into the
        // container only for a non-null event while fragmentHelper is set.
        viewModel.closeEvent.observe(this) { event ->
            currentFocus?.clearFocus()
            if (event != null) {
                fragmentHelper?.launch(binding.fragmentContainer.id)
            }
        }

        val stayButtonClicks = binding.actionBar.stayButton.clicks()
        // only while the price breakdown button is shown
        val activityDetailsActionBarClicks = binding.actionBar.activityDetailsActionBar.clicks()
            .filter {
                binding.actionBar.priceBreakdownOpenButton.visibility == View.VISIBLE
            }
        viewModel.bindClicks(
            stayButtonClicks,
            activityDetailsActionBarClicks
        ) { currentFocus?.clearFocus() }
        // setup toggle buttons
        viewModel.bindTermsAndConditions(binding.termsToggle.checkedChanges())
        viewModel.bindShareInformation(binding.contactToggle.checkedChanges())

        // Collection is tied to lifecycleScope and stops when the activity is destroyed. Each
        // Boolean it receives sets the stay button's enabled state directly.
        lifecycleScope.launch {
            viewModel.getFormValidFlow()
                .collect(ButtonEnabledCollector(this@UpsellPersonalDetailsActivity))
        }
    }

    /**
     * Holds the activity so each emitted validity value can reach the binding's stay button.
     */
    private class ButtonEnabledCollector(
        private val activity: UpsellPersonalDetailsActivity
    ) : FlowCollector<Boolean> {

        override suspend fun emit(value: Boolean) {
            // A CancellationException thrown while setting the state is swallowed here rather than
            // ending the collection.
            try {
                activity.binding.actionBar.stayButton.isEnabled = value
            } catch (e: CancellationException) {
                /* don't care */
            }
        }
    }

    /**
     * Starts from a hidden, disabled state. The stay button stays off until the validity flow
     * emits true.
     */
    private fun initBottomBar() {
        binding.actionBar.bottomActionBarContainer.hide()
        binding.actionBar.stayGroup.hide()
        binding.actionBar.priceBreakdownOpenButton.hide()
        binding.actionBar.stayButton.isEnabled = false
        binding.actionBar.stayButton.text = getString(R.string.next)
    }

    override fun bindStepIndicator() {
        super.bindStepIndicator()
        binding.formInputs.formContainer.setEditable(viewModel.isBookingEditable())
        initBottomBar()
        // setup form fields from the view model's
        lifecycleScope.launch {
            // getUserEmail is called inside a coroutine, so the contact text is filled in only
            // once it returns.
            binding.contactText.text = viewModel.getUserEmail()
        }

        // This value is put into the terms string resource, and the result is turned from markdown
        // into spans with clickable links.
        val url = viewModel.getFormattedTotal()
        val formatString = getString(R.string.booking_terms_and_conditions, url)
        binding.termsText.text = formatString.markdownToSpanned()
        binding.termsText.movementMethod = me.saket.bettermovementmethod.BetterLinkMovementMethod.getInstance()
        // Pattern.quote makes the whole formatted string match literally rather than as a regex,
        // with "terms" as the link scheme.
        val pattern = Pattern.compile(Pattern.quote(formatString))
        Linkify.addLinks(binding.termsText, pattern, "terms")
        Utils.formatLinks(binding.termsText)

        // created only for its effect on the scroll view
        me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator(me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter(binding.scrollView))
    }

    override fun setupViews() {
        // The toolbar must become the action bar first, or supportActionBar is null and applyStyle
        // is skipped.
        setSupportActionBar(binding.toolbar)
        this.supportActionBar?.apply { applyStyle() }
    }

    /**
     * Built when the activity object is created, from TAG and supportFragmentManager. It is used
     * only by the close-event observer.
     */
    private var fragmentHelper: FragmentHelper? = FragmentHelper(
        TAG,
        supportFragmentManager
    )

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Runs on every resume, the first one included. The launched call is cancelled if the activity
     * is destroyed, and its result is not used here.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            bookingService.execute(LoadShopParams())
        }
    }
}
