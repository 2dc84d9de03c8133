/*
 * Shows a cancellation policy screen: the activity reads its parameters from the launching intent,
 * builds a view model from them, and renders the policy text it publishes as HTML with linkified
 * content. Back presses and the close menu item both go to viewModel.proceed() rather than
 * finishing directly. The screen is actually left only when the navigation handler receives a
 * UiEvent.BackPressed, which runs the default back behaviour with a slide-out animation. Load
 * errors reported through errorLiveData open a non-cancellable dialog whose retry reloads the
 * policy and whose cancel takes the back path.
 */
package com.norvino.beneficiary.vouchers.legacy.views.cancellationpolicy.activities

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelProviders
import behaviour.BackPressHandler
import behaviour.DefaultBackPressHandler
import cancellationpolicy.CancellationPolicyViewModel
import com.norvino.beneficiary.common_ui.utils.setVisible
import com.norvino.beneficiary.data.vouchers.legacy.errors.AppError
import com.norvino.beneficiary.data.vouchers.legacy.services.activity.model.BoxActivity
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.data.vouchers.legacy.utils.Utils
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.vouchers.legacy.views.cancellationpolicy.model.CancellationPolicyParameters
import events.UiEvent
import formatting.PolicyTextFormatter
import html.HtmlUtils
import kotlinx.android.synthetic.main.activity_cancellation_policy.*
import resources.R
import viewmodel.ViewModelFactory
import java.util.regex.Pattern

class CancellationPolicyActivity : BaseNorvinoBehaviourActivity<CancellationPolicyViewModel>() {

    /**
     * The parameters are read here, outside the factory lambda, so a missing extra fails at
     * creation time; the lambda keeps them for building the view model.
     */
    override fun createViewModel(): CancellationPolicyViewModel {
        val parameters = getCancellationPolicyParameters()
        return ViewModelProviders.of(this, ViewModelFactory { CancellationPolicyViewModel(application, parameters) })
            .get(CancellationPolicyViewModel::class.java)
    }

    fun getCancellationPolicyParameters(): CancellationPolicyParameters {
        // A launch without this extra ends in an IllegalArgumentException rather than a screen
        // with no parameters.
        return intent.getParcelableExtra<CancellationPolicyParameters>(CANCELLATION_POLICY_PARAMETERS)
            ?: throw IllegalArgumentException("missing $CANCELLATION_POLICY_PARAMETERS")
    }

    override fun getNavigationHandler(): BackPressHandler =
        DefaultBackPressHandler(this) {
            when (it) {
                is UiEvent.BackPressed -> {
                    // Because this super call is made from a lambda inside the class, it runs the
                    // activity's inherited back behaviour and bypasses the onBackPressed override
                    // below, which would otherwise call proceed() again.
                    super.onBackPressed()
                    overridePendingTransition(R.anim.do_nothing, R.anim.slide_out)
                    true
                }
                else -> false
            }
        }

    /**
     * Back is not handled here directly; leaving happens only through the BackPressed branch of
     * the navigation handler.
     */
    override fun onBackPressed() {
        viewModel.proceed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initObservables()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.close_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_close -> {
                viewModel.proceed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initLayout() {
        Logger.log(TAG_NAME, "initLayout")
        // The layout must be set before the synthetic toolbar property is touched, or that
        // property cannot find its view.
        setContentView(R.layout.activity_cancellation_policy)
        title = ""
        cancellation_policy_toolbar.apply {
            setSupportActionBar(this)
        }
    }

    private fun initObservables() {
        Logger.log(TAG_NAME, "initObservables")
        viewModel.cancellationPolicyLiveData.observe(this) {
            // Null emissions are ignored, so the current text stays on screen.
            it?.let(::showCancellationPolicy)
        }

        viewModel.errorLiveData.observe(this) {
            onErrorReceived(it)
        }
    }

    private fun onRetryClicked() {
        viewModel.loadPolicy()
    }

    private fun onCancelClicked() {
        onBackPressed()
    }

    // Texts tagged as web links are replaced by the view model's web text
    private fun resolveWebLink(text: String): String {
        // The check is a case-sensitive substring match, so the tag may appear anywhere in the
        // text.
        return if (text.contains(WEBLINK_TAG)) {
            viewModel.getWebtext(text)
        } else {
            text
        }
    }

    /**
     * The triple holds the policy text, a title and an activity; nothing is rendered while the
     * text is null.
     */
    private fun showCancellationPolicy(result: Triple<String?, String?, BoxActivity?>) {
        val (text, title, activity) = result
        Logger.log(TAG_NAME, "getCancellationPolicyText text($text)")

        text?.apply {
            val url = PolicyTextFormatter.getUrl(resolveWebLink(text), activity, title)
            // The loading indicator stays visible while there is no text yet
            cancellation_policy_loading.setVisible(url.isEmpty())
            cancellation_policy_text.text = HtmlUtils.convertHtml(url)
            // Without this movement method, links in the converted HTML would show but not respond
            // to taps.
            cancellation_policy_text.movementMethod = LinkMovementMethod()
            // Quoting makes the whole formatted string match literally, so characters such as dots
            // or question marks in it are not read as regex syntax.
            val pattern = Pattern.compile(Pattern.quote(url))
            // Linkify scans the text already set on the view, so it has to run after the HTML
            // conversion; each match becomes a link with "cancellationPolicy" prepended as its
            // scheme.
            Linkify.addLinks(
                cancellation_policy_text,
                pattern,
                "cancellationPolicy"
            )
            Utils.updateCaptionTextSize(cancellation_policy_text)
        }
    }

    private fun onErrorReceived(result: AppError?) {
        result?.apply {
            // Loading is hidden before the dialog opens, so no spinner stays behind the error.
            viewModel.hideLoading()
            val errorMessage = getErrorMessage(this@CancellationPolicyActivity)
            val errorTitle = getString(this.title)
            // With isCancellable false, the dialog can only close through one of its two buttons:
            // retry calls loadPolicy() again, and cancel goes through onBackPressed() to
            // proceed().
            showErrorDialog(
                title = errorTitle,
                message = errorMessage,
                okTitle = getString(R.string.retry),
                koTitle = getString(R.string.cancel),
                isCancellable = false,
                okAction = { _, _ -> onRetryClicked() },
                koAction = { _, _ -> onCancelClicked() }
            )
        }
    }

    companion object {
        /**
         * Intent extra key under which the launching side must store the parameters.
         */
        private const val CANCELLATION_POLICY_PARAMETERS = "CancellationPolicyActivity.cancellationPolicyKey"

        private const val TAG_NAME = "CancellationPolicyActivity"

        private const val WEBLINK_TAG = "weblink"
    }
}
