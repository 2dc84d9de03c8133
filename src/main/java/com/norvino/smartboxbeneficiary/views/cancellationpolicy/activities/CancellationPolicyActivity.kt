package com.norvino.smartboxbeneficiary.views.cancellationpolicy.activities

import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.bookingCancellationDayLimit
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.platform.toSpanned
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarCloseButton
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.cancellationpolicy.viewmodels.CancellationPolicyViewModel
import kotlinx.android.synthetic.main.activity_cancellation_policy.*
import java.util.regex.Pattern

/**
 * Activity that shows the current Cancellation Policy.
 */
class CancellationPolicyActivity : BaseNorvinoBehaviourActivity<CancellationPolicyViewModel>() {

    companion object {
        const val TAG = "CancellationPolicyActivity"
        /**
         * Scheme prefix marking an href whose real URL must be looked up in remote configuration,
         * using the text after the prefix as the key.
         */
        const val WEBLINK = "weblink"
    }

    // Going back one screen closes the activity with a slide-out transition
    override fun getBehaviourFactory(): ActivityBehaviourFactory
        = ConnectivityBehaviourFactory(this) {
            when (it) {
                is ScreenEvent.GoBackOneScreen -> {
                    // Calls the superclass's onBackPressed, because this class's own override only
                    // forwards to the model and would not close the screen.
                    super.onBackPressed()
                    overridePendingTransition(R.anim.do_nothing, R.anim.slide_out)
                    true
                }
                else -> false
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initObservables()
    }

    private fun initLayout() {
        Log.d(TAG, "initLayout")

        setContentView(R.layout.activity_cancellation_policy)
        // Empty title so the toolbar shows only the close button.
        title = ""
        setSupportActionBar(cancellation_policy_toolbar)
        supportActionBar.setupToolbarCloseButton()
    }

    private fun initObservables() {
        Log.d(TAG, "initObservables")
        model.cancellationPolicyText.observe(this, Observer { text ->
            Log.d(TAG, "getCancellationPolicyText text($text)")
            text?.let {
                val transformedText = getTransformedText(text).replacePlaceholders()

                // The loading indicator stays visible only while the transformed text is empty.
                cancellation_policy_loading.setVisibilityOrGone(transformedText.isEmpty())

                cancellation_policy_text.text = transformedText.toSpanned()
                // Needed so the links in the spanned text react to taps.
                cancellation_policy_text.movementMethod = LinkMovementMethod()
                val pattern = Pattern.compile(Pattern.quote(transformedText))
                Linkify.addLinks(
                    cancellation_policy_text,
                    pattern,
                    "cancellationPolicy"
                )
                // do not underline the links
                Utils.stripUnderlines(cancellation_policy_text)
            }
        })
        model.cancellationPolicyErrorLive.observe(this, Observer {
            it?.let {
                // The error is cleared in the model before the dialog is shown; the check above
                // ignores null values.
                model.clearError()
                showErrorMessage(it)
            }
        })
    }

    private fun showErrorMessage(error: AppError) {
        showMessage(
            getString(error.title).replacePlaceholders(),
            error.getLocalizedMessage(this)
                .replacePlaceholders(),
            getString(R.string.retry),
            getString(R.string.cancel),
            false,
            DialogInterface.OnClickListener { _, _ ->
                onPositiveDialogClick()
            },
            DialogInterface.OnClickListener { _, _ ->
                onNegativeDialogClick()
            }
        )
    }

    private fun onPositiveDialogClick() {
        // The new result arrives through the cancellationPolicyText observer, which renders the
        // text again.
        model.getCancellationPolicy()
    }

    private fun onNegativeDialogClick() {
        // Goes through the overridden onBackPressed, so the model decides whether the screen
        // closes.
        onBackPressed()
    }

    private fun getTransformedText(text: String): String {
        // Text without the weblink marker is used as is, so its cancellation_days placeholder is
        // not replaced here.
        return if (text.contains(WEBLINK)) handleLink(text) else text
    }

    private fun handleLink(inputText: String): String {
        var text = inputText
        val pattern = Regex("${WEBLINK}:\\/\\/(.+?)\">")
        pattern.findAll(text).toList().map {
            it.groups[1]?.value?.let { urlID ->
                val url = FirebaseRemoteConfiguration.getString(urlID)
                // Matches only hrefs for this exact key; escaping keeps characters such as dots in
                // the key from acting as regex symbols.
                val hrefPattern = Regex("href=\"(${Regex.escape("$WEBLINK://$urlID")})\">")
                // The href values for the current key are replaced with the URL looked up for
                // that key.
                hrefPattern.findAll(text).toList().map {
                    it.groups[1]?.value?.let { id ->
                        text = text.replace("href=\"$id\">", "href=\"$url\">")
                    }
                }
            }
        }
        // After all links are resolved, the cancellation_days placeholder gets the day limit from
        // remote configuration.
        return text.replacePlaceholder("cancellation_days", FirebaseRemoteConfiguration.bookingCancellationDayLimit.toString())
    }

    override fun onBackPressed() {
        model.backPressed()
    }

    override fun createViewModel() =
        ViewModelProviders.of(this).get(CancellationPolicyViewModel::class.java)
}
