/*
 * Shows the welcome screen, with a looping background video and a language spinner, and routes the
 * user's language choice through WelcomeViewModel. onCreate builds the layout, click listeners,
 * spinner adapter and observers in that order. A spinner pick sets the model's selected index,
 * whose LiveData moves the spinner and relabels the texts using a language-specific context.
 * Throttled Next clicks go to the model, and its observer disables the button and applies the
 * chosen locale. The video follows the resume, pause and destroy callbacks, and back presses go
 * through the model before the behaviour factory performs them.
 */
package com.norvino.smartboxbeneficiary.views.welcome.activities

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setPaddingDimension
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.system.utilities.VideoManager
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.welcome.adapters.SpinnerAdapter
import com.norvino.smartboxbeneficiary.views.welcome.viewmodels.WelcomeViewModel

import kotlinx.android.synthetic.main.activity_welcome.*

import org.jetbrains.anko.setSingleLine

/**
 * Activity which shows the welcome norvino screen.
 */
class WelcomeActivity : BaseNorvinoBehaviourActivity<WelcomeViewModel>() {

    companion object {
        const val TAG: String = "WelcomeActivity"
    }

    private lateinit var adapter: SpinnerAdapter
    private val videoManager: VideoManager by lazy { VideoManager() }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // initLayout must run first because setContentView inflates the views the later steps
        // reach by synthetic accessors; the adapter is set before observers so setSelection has
        // items to select.
        initLayout()
        initClickListeners()
        initAdapter()
        initObservables()

        // Select the current language at start
        model.setSelectedItem(LanguageManager.selectedLocaleIndex)
    }

    /**
     * Initiates the layout and fires up the video.
     */
    private fun initLayout() {
        setContentView(R.layout.activity_welcome)
        supportActionBar?.hide()

        videoManager.createAndPlay(welcome_video)
    }

    /**
     * Initialize click Listeners.
     */
    private fun initClickListeners() {
        welcome_language_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // Besides storing the position, this widens the end padding of the displayed item so
            // its text clears the arrow. For example, paddingRight 10px, arrow width 24px and
            // arrow offset 8px give an end padding of 42px.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, p3: Long) {
                model.setSelectedItem(position)

                // Child 0 is the view showing the current selection in the closed spinner; it can
                // be null before the spinner is laid out, so the padding step is then skipped.
                var childAt = parent?.getChildAt(0)
                if (childAt != null) {
                    var selectedSpinner: TextView? = childAt.findViewById<TextView>(R.id.language_spinner_text)
                    if (selectedSpinner != null) {
                        val spinnerArrowRight = resources.getDimension(R.dimen.spinner_arrow_right)
                        val spinnerArrowWith = resources.getDimension(R.dimen.spinner_arrow_width)
                        val paddingRight = selectedSpinner.paddingRight
                        // The dimensions are Floats, so the sum is truncated by toInt, not
                        // rounded.
                        val right = (paddingRight + spinnerArrowWith + spinnerArrowRight).toInt()
                        selectedSpinner.setPaddingDimension(end = right)

                        selectedSpinner.setSingleLine(true)
                        selectedSpinner.ellipsize = TextUtils.TruncateAt.END

                    }
                }

            }
        }
        // The model receives the throttled click stream, so rapid taps are collapsed before
        // reaching it.
        model.bindClicks(welcome_next_button.clicksThrottle())
    }

    /**
     * Initialize the adapter.
     */
    private fun initAdapter() {
        adapter = SpinnerAdapter(applicationContext, R.layout.spinner_item, model.getLanguages())
        welcome_language_spinner.adapter = adapter
    }

    /**
     * initializes Observers.
     */
    private fun initObservables() {
        // Any non-null emission disables the button against repeated taps. The language is only
        // applied when a locale is selected; otherwise the button stays disabled until onResume
        // enables it again.
        model.getButtonNextLive().observe(this, Observer {
            if (it != null) {
                welcome_next_button.isEnabled = false
                val locale = LanguageManager.selectedLocale
                if (locale != null) {
                    model.updateLanguage(this@WelcomeActivity)
                    model.applyLanguage(locale)
                }
            }
        })
        // Keeps the spinner in step with the model and rewrites every label from the context that
        // updateLanguage returns.
        model.getSelectedItem().observe(this, Observer {
            it?.let { selectedIndex ->
                welcome_language_spinner.setSelection(selectedIndex)

                val languageContext = model.updateLanguage(this@WelcomeActivity)
                updateControls(languageContext)
            }
        })

        // set current language
        model.setSelectedItem(LanguageManager.selectedLocaleIndex)
    }

    /**
     * Undoes the Next-button disabling and restores the spinner from the model's index when the
     * screen comes back.
     */
    override fun onResume() {
        super.onResume()
        welcome_next_button.isEnabled = true
        welcome_language_spinner.setSelection(model.getSelectedItemIndex())
        videoManager.play()
    }

    override fun onPause() {
        super.onPause()
        videoManager.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoManager.destroy()
    }

    override fun createViewModel() =
            ViewModelProviders.of(this).get(WelcomeViewModel::class.java)

    private fun updateControls(context: Context) {
        welcome_title.text = String.format(context.getString(R.string.welcome_picker_title), context)
        welcome_next_button.text = context.getString(R.string.welcome_button)
        welcome_tagline.text = context.getString(R.string.tagline)
        // getDimension gives pixels, but the textSize setter reads its value as sp, hence the
        // conversion.
        welcome_tagline.textSize = Utils.pixelToDp(context.resources.getDimension(R.dimen.tagline_size).toInt())
        welcome_text.text = context.getString(R.string.hello)
    }

    /**
     * Default back handling is not called here; it runs only when the model emits GoBackOneScreen
     * to the factory's handler below.
     */
    override fun onBackPressed() {
        model.backPressed()
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        // The handler returns true only for GoBackOneScreen, because apply returns the Boolean
        // itself, and for that event performs the default back action. Any other event returns
        // false.
        return ConnectivityBehaviourFactory(this) {
            (it is ScreenEvent.GoBackOneScreen).apply {
                if (it is ScreenEvent.GoBackOneScreen) {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun showError(error: AppError) {
        // Errors are not displayed on this screen
    }
}
