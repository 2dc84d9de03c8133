/*
 * Shows a success screen whose title and message come from the view model's texts, and sends the
 * done button, the toolbar close item and the back key to the view model. createViewModel reads
 * the required SuccessParameters from the intent and stores successKey, which onResume checks
 * before notifying the lifecycle service. In onCreate the layout is inflated before the done
 * button and texts are bound, since both look up views. After the first layout pass with a nonzero
 * size, the done button's top constraint is set once, depending on whether the content fits.
 */
package com.norvino.beneficiary.vouchers.legacy.views.success.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.beneficiary.vouchers.legacy.views.success.model.SuccessParameters
import behaviour.BackPressHandler
import behaviour.DefaultBackPressHandler
import lifecycle.ViewLifecycleManager
import org.koin.android.ext.android.inject
import scrolladapter.ScrollViewWrapper
import scrolleffect.ScrollBehaviour
import successscreen.SuccessViewModel
import viewmodel.ViewModelFactory
import vouchers.R

class SuccessScreenActivity :
    BaseNorvinoBehaviourActivity<SuccessViewModel>() {

    /**
     * Resolved lazily by Koin, so it is only looked up when onResume finds a success key.
     */
    private val service: ViewLifecycleManager by inject()

    private val constraintSet = ConstraintSet()
    /**
     * Stays null until createViewModel runs; while null, onResume skips the lifecycle
     * notification.
     */
    private var successKey: String? = null

    override fun createBehaviour(): BackPressHandler =
        DefaultBackPressHandler(this)

    /**
     * super is not called, so the default back behaviour does not run here.
     */
    override fun onBackPressed() {
        viewModel.onCloseClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViews()
        bindDoneButton()
        observeContent()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.close_menu, menu)
        val closeMenuItem = menu?.findItem(R.id.action_close)
        closeMenuItem?.icon = ContextCompat.getDrawable(this, R.drawable.ic_close_white_small)
        // Returning true lets the inflated close menu be shown.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The close item is handled the same way as the back key.
            R.id.action_close -> {
                viewModel.onCloseClick()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        if (successKey != null) {
            service.onScreenResumed(this)
        }
    }

    override fun createViewModel(): SuccessViewModel {
        val successParameters = getSuccessParameters()
        successKey = successParameters.successKey
        // The factory lambda only runs when the provider holds no instance yet, so a retained view
        // model keeps its original parameters.
        return ViewModelProviders.of(this, ViewModelFactory { SuccessViewModel(application, successParameters) })
            .get(SuccessViewModel::class.java)
    }

    private fun observeContent() {
        // Tied to this activity's lifecycle, so updates are only delivered while it is active.
        viewModel.texts.observe(this) { updateTexts(it) }
    }

    private fun setupViews() {
        setContentView(R.layout.activity_success_screen)
        setSupportActionBar(findViewById(R.id.success_screen_toolbar))
        clearTitle()
        setupLayoutListener()
    }

    private fun setupLayoutListener() {
        val container = findViewById<ConstraintLayout>(R.id.success_screen_container)

        class LayoutChangeListener : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // Earlier layout passes can report a zero size, which would make the height
                // comparison meaningless.
                if (container.measuredWidth > 0 && container.measuredHeight > 0) {
                    // Removing the listener first keeps the constraint change below from running
                    // again on the layout pass it triggers.
                    container.viewTreeObserver.removeOnGlobalLayoutListener(this)// remove the listener here
                    val parentLayout: ViewGroup = container
                    // If the content fits, the done button drops its top constraint;
                    // otherwise it is placed below the message inside the scrolling content.
                    if (findViewById<ConstraintLayout>(R.id.success_screen_container).height <= findViewById<ScrollView>(R.id.success_screen_scroll).height) {
                        // Cloning the current container keeps all other constraints when only the
                        // button's top is changed.
                        constraintSet.clone(findViewById<ConstraintLayout>(R.id.success_screen_container))

                        constraintSet.clear(findViewById<Button>(R.id.success_screen_done_button).id,
                            ConstraintSet.TOP)

                        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.success_screen_container))
                    } else {
                        ScrollBehaviour(ScrollViewWrapper(findViewById<ScrollView>(R.id.success_screen_scroll)))
                        constraintSet.clone(findViewById<ConstraintLayout>(R.id.success_screen_container))

                        // The margin is read as pixels from a dimension resource, so it scales
                        // with screen density.
                        constraintSet.connect(findViewById<Button>(R.id.success_screen_done_button).id,
                            ConstraintSet.TOP, findViewById<TextView>(R.id.success_screen_message).id,
                            ConstraintSet.BOTTOM,
                            parentLayout.resources.getDimensionPixelSize(R.dimen.success_screen_margin_top))

                        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.success_screen_container))

                    }
                }
            }
        }

        container.viewTreeObserver
            .addOnGlobalLayoutListener(LayoutChangeListener())
    }

    private fun clearTitle() {
        title = ""
    }

    /**
     * A missing extra fails creation at once instead of showing an empty screen.
     */
    private fun getSuccessParameters() =
        intent.getParcelableExtra<SuccessParameters>(SUCCESS_PARAMETERS)
            ?: throw IllegalArgumentException("Opened success activity without the required parameters")

    private fun updateTexts(pair: Pair<String, String>?) {
        // A null pair leaves the current texts in place. The lambda's title shadows the activity's
        // title property, so the value goes to the TextView.
        pair?.let { (title, message) ->
            findViewById<TextView>(R.id.success_screen_title).text = title
            findViewById<TextView>(R.id.success_screen_message).text = message
        }
    }

    private fun bindDoneButton() {
        // The button's click stream is handed to the view model, which decides what a done click
        // does.
        viewModel.onDoneClick(findViewById<Button>(R.id.success_screen_done_button).clicks())
    }

    companion object Parameters {
        /**
         * Intent extra key under which the SuccessParameters parcelable is read.
         */
        private const val SUCCESS_PARAMETERS = "SuccessScreenActivity.SUCCESS_PARAMETERS"
    }

}
