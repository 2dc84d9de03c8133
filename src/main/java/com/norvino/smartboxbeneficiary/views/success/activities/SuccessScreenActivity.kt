/*
 * Shows a title and a message taken from the launching intent, then returns to the homepage when
 * the user closes, taps done or presses back. createViewModel reads the intent extras, builds the
 * view model from the title and message, and keeps the analytics screen name for onResume.
 * onCreate then inflates the layout, hands both throttled click streams to the model, and observes
 * the model's title/message pair. Once the first real layout pass is done, the done button is
 * either left free when the content fits, or pinned below the message with an overscroll bounce
 * when it does not.
 */
package com.norvino.smartboxbeneficiary.views.success.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.navigationClicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.success.viewmodels.SuccessScreenViewModel
import kotlinx.android.synthetic.main.activity_success_screen.*
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter

class SuccessScreenActivity : BaseNorvinoBehaviourActivity<SuccessScreenViewModel>() {

    companion object {
        const val TAG = "SuccessScreenActivity"
    }

    /**
     * The same set is reused by both layout branches, so each branch clones the container's
     * current constraints before editing.
     */
    val sharedConstraintSet = ConstraintSet()
    private var screenName: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initClickListeners()
        initContent()
    }


    private fun initLayout() {
        setContentView(R.layout.activity_success_screen)
        setSupportActionBar(success_screen_toolbar)
        setupToolbar()
        setupScrollables()
    }

    private fun setupScrollables() {
        // Layout passes that report a zero or negative size are ignored; the listener removes
        // itself after the first measured pass, so the constraint change runs only once.
        success_screen_container.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (success_screen_container.getMeasuredWidth() <= 0 || success_screen_container.getMeasuredHeight() <= 0) {
                    return
                }
                success_screen_container.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                // When the container is no taller than the scroll view, the content fits, so the
                // done button's top link is cleared and only its other constraints place it.
                if (success_screen_container.height <= success_screen_scroll.height) {
                    sharedConstraintSet.clone(success_screen_container)
                    sharedConstraintSet.clear(success_screen_done_button.id, ConstraintSet.TOP)
                    sharedConstraintSet.applyTo(success_screen_container)
                } else {
                    // When the content overflows, a vertical bounce overscroll decorator is
                    // created around the scroll view, and the done button is tied below the
                    // message using the success_screen_margin_top dimension.
                    val containerBouncer = VerticalOverScrollBounceEffectDecorator(ScrollViewOverScrollDecorAdapter(success_screen_scroll))
                    sharedConstraintSet.clone(success_screen_container)
                    sharedConstraintSet.connect(success_screen_done_button.id, ConstraintSet.TOP, success_screen_message.id, ConstraintSet.BOTTOM, success_screen_container.resources.getDimensionPixelSize(R.dimen.success_screen_margin_top))
                    sharedConstraintSet.applyTo(success_screen_container)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // screenName is null when the analytics extra is absent, and then no tracking happens.
        screenName?.let {
            TrackingManager.resumeLogging(this, it)
        }
    }

    @SuppressLint("NewApi")
    private fun setupToolbar() {
        ContextCompat.getDrawable(this, R.drawable.ic_chevron_close_white)?.let {
            supportActionBar?.setupToolbarButton(it)
        }
        // An empty title leaves only the close button and the content visible in the toolbar.
        title = ""
    }

    private fun initClickListeners() {
        model.bindClicks(
                success_screen_toolbar.navigationClicksThrottle(),
                success_screen_done_button.clicksThrottle())
    }

    /**
     * super is not called; the model handles back and navigates to the homepage.
     */
    override fun onBackPressed() {
        model.backPressed()
    }

    private fun initContent() {
        // A null pair is skipped; first is the title and second is the message.
        model.data.observe(this, Observer { data ->
            data?.let {
                success_screen_title.text = it.first
                success_screen_message.text = it.second
            }
        })
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        return ConnectivityBehaviourFactory(this)
    }

    override fun createViewModel(): SuccessScreenViewModel {
        val params = readBundle()
        // Stored for onResume, which uses it to resume analytics logging.
        screenName = params.third

        // Missing extras become empty strings, which the view model's blank check rejects before
        // redirecting home. ViewModelProviders reuses an existing instance for this activity, so
        // the factory runs only when none exists yet.
        val viewModelFactory = BaseViewModelFactory { SuccessScreenViewModel(application, params.first ?: "", params.second ?: "") }
        val viewModel = ViewModelProviders.of(this,viewModelFactory).get(SuccessScreenViewModel::class.java)
        return viewModel
    }

    /**
     * Read the screen parameters from the intent extras.
     *
     * @return A [Triple] with the title, the message and the analytics screen name.
     */
    private fun readBundle(): Triple<String?, String?, String?> {
        // The third extra is the analytics screen name used in onResume.
        return Triple(intent.getStringExtra("OpenActivityDetailCommand.SUCCESS_SCREEN_TITLE"),
                intent.getStringExtra("OpenActivityDetailCommand.SUCCESS_SCREEN_MESSAGE"),
                intent.getStringExtra("OpenActivityDetailCommand.ANALYTICS_SCREEN_NAME"))
    }
}
