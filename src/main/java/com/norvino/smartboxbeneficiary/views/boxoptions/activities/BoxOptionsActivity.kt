/*
 * Shows the options screen for one box: the box id and origin flags come from the launching
 * intent, a view model is built from them, and throttled clicks on four option rows are handed to
 * it. The model publishes the current box and a per-row state, which the observers turn into the
 * subtitle, a trimmed description and enabled, disabled or hidden rows. Navigation runs back from
 * the model as screen events, which the behaviour factory maps to route commands. A web view
 * opened that way reports its close cause through onActivityResult back into the model.
 */
package com.norvino.smartboxbeneficiary.views.boxoptions.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.views.children
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.disable
import com.norvino.smartboxbeneficiary.extensions.views.enable
import com.norvino.smartboxbeneficiary.extensions.views.setEnabledOrDisabled
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarCloseButton
import com.norvino.smartboxbeneficiary.routing.OpenWebViewActivityCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxDetailsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxPassCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenFavouritesCommand
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.boxoptions.viewmodels.BoxOptionsViewModel
import com.norvino.smartboxbeneficiary.views.boxoptions.viewmodels.VisibilityStatus
import com.norvino.smartboxbeneficiary.views.webview.utils.WebviewResult
import kotlinx.android.synthetic.main.activity_box_options.*
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter

class BoxOptionsActivity : BaseNorvinoBehaviourActivity<BoxOptionsViewModel>() {

    companion object {
        const val TAG = "BoxOptionsActivity"
        /**
         * Request code handed to the web view route; onActivityResult matches it to pick out that
         * screen's result.
         */
        const val WEBVIEW_RESULT_REQUEST = 5000
        const val CURRENT_BOX_KEY = "BoxOptionsActivity.currentBoxId"
        const val IS_FROM_HOMEPAGE_KEY = "BoxOptionsActivity.isFromHomepage"
        const val ORIGIN_SCREEN_KEY = "BoxOptionsActivity.OriginScreen"
    }

    /**
     * Read lazily from the intent, defaulting to false when the extra is absent; createViewModel
     * reads the same extra again for the model.
     */
    private val isFromHomepage: Boolean by lazy {
        intent.getBooleanExtra(IS_FROM_HOMEPAGE_KEY, false)
    }

    /**
     * Null when the intent has no origin extra; it is only forwarded to the favourites route.
     */
    private val originScreen: String? by lazy {
        intent.getStringExtra(ORIGIN_SCREEN_KEY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set first, because the click and observer setup look up views through
        // the synthetic properties, which need the content view.
        initLayout()
        initClickListeners()
        initObservables()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_box_options)

        // Toolbar and toolbar close button
        setSupportActionBar(box_options_toolbar)
        // Runs after setSupportActionBar so that supportActionBar refers to box_options_toolbar.
        supportActionBar.setupToolbarCloseButton()

        // Title
        supportActionBar?.title = getString(R.string.box_options_screen_title).replacePlaceholders()

        // Over scroll
        val scrollViewOverScrollDecorAdapter = ScrollViewOverScrollDecorAdapter(box_options_scroll)
        // The decorator is built for its effect on the scroll view and is not kept in a field.
        VerticalOverScrollBounceEffectDecorator(scrollViewOverScrollDecorAdapter)
    }

    override fun createViewModel(): BoxOptionsViewModel {
        // Get required resources
        val currentBoxId: String = intent.getStringExtra(CURRENT_BOX_KEY)
        val isFromHomepage = intent.getBooleanExtra(IS_FROM_HOMEPAGE_KEY, false)

        // Perform view model initialisation
        return ViewModelProviders.of(this, BaseViewModelFactory {
            BoxOptionsViewModel(
                application,
                currentBoxId,
                isFromHomepage
            )
        }).get(BoxOptionsViewModel::class.java)
    }

    private fun initClickListeners() {
        // The four streams are the same type, so their order (pass, find experiences, favourites,
        // exchange) must match the bindClicks parameters or clicks reach the wrong handler.
        model.bindClicks(
            box_options_view_pass_layout.clicksThrottle(),
            box_options_find_experiences_layout.clicksThrottle(),
            box_options_favourites_layout.clicksThrottle(),
            box_options_exchange_layout.clicksThrottle()
        )
    }

    private fun initObservables() {
        // Current box
        model.currentBoxLive.observe(this, Observer {
            // Null emissions are skipped, leaving whatever subtitle and description were shown
            // before.
            it?.let { currentBox ->
                // Subtitle
                val subtitleTrueText = currentBox.name

                box_options_subtitle.text = subtitleTrueText

                // Description
                box_options_description_read_more.setTrimLines(5)
                box_options_description_read_more.setText(
                    currentBox.description.toString(),
                    TextView.BufferType.NORMAL
                )
                // The line end index is refreshed between two identical setText calls; keep that
                // order, since the second call applies the text after the refresh.
                box_options_description_read_more.refreshLineEndIndex()
                box_options_description_read_more.setText(
                    currentBox.description.toString(),
                    TextView.BufferType.NORMAL
                )
            }
        })

        // Options visibility
        model.optionsVisibility.observe(
            this,
            Observer {
                // first drives find experiences, second favourites and third exchange; a null
                // entry leaves its row as it is.
                it?.let { triple ->
                    with(triple) {
                        // Find experiences option
                        first?.let { visibilityStatus ->
                            when (visibilityStatus) {
                                // Enabling sets the row's state and then the enabled state of the
                                // row and its children through enableDisableComponent.
                                VisibilityStatus.ENABLED -> {
                                    box_options_find_experiences_layout.setEnabledOrDisabled(true)
                                    enableDisableComponent(box_options_find_experiences_layout, true)
                                }
                                VisibilityStatus.DISABLED -> {
                                    box_options_find_experiences_layout.setEnabledOrDisabled(false)
                                    enableDisableComponent(box_options_find_experiences_layout, false)
                                }
                                // GONE only hides the row; the ENABLED and DISABLED branches don't
                                // call setVisibilityOrGone, so nothing in this observer shows a
                                // hidden row again.
                                VisibilityStatus.GONE -> {
                                    box_options_find_experiences_layout.setVisibilityOrGone(false)
                                }
                            }
                        }

                        // Favourites option
                        second?.let { visibilityStatus ->
                            when (visibilityStatus) {
                                VisibilityStatus.ENABLED -> {
                                    box_options_favourites_layout.setEnabledOrDisabled(true)
                                    enableDisableComponent(box_options_favourites_layout, true)
                                }
                                VisibilityStatus.DISABLED -> {
                                    box_options_favourites_layout.setEnabledOrDisabled(false)
                                    enableDisableComponent(box_options_favourites_layout, false)
                                }
                                VisibilityStatus.GONE -> {
                                    box_options_favourites_layout.setVisibilityOrGone(false)
                                }
                            }
                        }

                        // Exchange option
                        third?.let { visibilityStatus ->
                            when (visibilityStatus) {
                                // Same handling as the other two rows, applied to the exchange
                                // layout.
                                VisibilityStatus.ENABLED -> {
                                    box_options_exchange_layout.setEnabledOrDisabled(true)
                                    enableDisableComponent(box_options_exchange_layout, true)
                                }
                                VisibilityStatus.DISABLED -> {
                                    box_options_exchange_layout.setEnabledOrDisabled(false)
                                    enableDisableComponent(box_options_exchange_layout, false)
                                }
                                VisibilityStatus.GONE -> {
                                    box_options_exchange_layout.setVisibilityOrGone(false)
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Disabling an activity component does not enable or disable its child components
     * In order to do that, this method can be used
     */
    private fun enableDisableComponent(component: ViewGroup, isEnabled: Boolean) {
        // Both branches set the row first and then each view from its children extension.
        if (isEnabled) {
            component.enable()
            component.children.forEach { child -> child.enable() }
        } else {
            // The row is passed 1.0f while its children take disable's default argument.
            component.disable(1.0f)
            component.children.forEach { child -> child.disable() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code is left to the superclass.
        when (requestCode) {
            WEBVIEW_RESULT_REQUEST -> {
                // Results other than RESULT_OK are ignored, so the model is not told about them.
                if (resultCode == Activity.RESULT_OK) {
                    // The key is a literal and has to match the one the web view activity writes;
                    // a null intent or a missing extra makes the close cause null.
                    val result = data?.getParcelableExtra(
                        "com.norvino.smartboxbeneficiary.views.fragments.WebviewActivity.WEBVIEW_RESULT_EXTRA"
                    ) as WebviewResult?
                    model.webviewCloseCause(
                        if (result == null) {
                            null
                        } else {
                            result.closeCause
                        }
                    )
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // super is not called, so back does not close the screen on its own; it closes only if the
        // model emits an event, such as GoBackOneScreen, that the factory below handles.
        model.backPressed()
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        // Each branch returns true to mark the event as handled; any other event returns false.
        return ConnectivityBehaviourFactory(this) {
            when (it) {
                is ScreenEvent.GoToWebviewScreen -> {
                    // Navigating with the request code routes the web view's result to
                    // onActivityResult.
                    OpenWebViewActivityCommand(this, it.endpointConfig, it.screenName)
                            .navigate(WEBVIEW_RESULT_REQUEST)
                    true
                }
                is ScreenEvent.GoToBoxPassScreen -> {
                    OpenBoxPassCommand(this, it.boxId).navigate()
                    true
                }
                is ScreenEvent.GoToBoxDetailsScreen -> {
                    // The fade_in and do_nothing animations are passed to the box details route.
                    OpenBoxDetailsCommand(
                        this,
                        it.boxId,
                        it.productId,
                        R.anim.fade_in,
                        R.anim.do_nothing
                    )
                        .navigate()

                    // Finish activity when navigating to box details
                    finish()
                    // finish() runs after navigate, so this screen is not left underneath box
                    // details.
                    true
                }
                is ScreenEvent.GoBackOneScreen -> {
                    finish()
                    // Called after finish() so the event's enter and exit animations apply to this
                    // close.
                    overridePendingTransition(it.enterAnimation, it.exitAnimation)
                    true
                }
                is ScreenEvent.GoToFavourites -> {
                    // Forwards the box and product ids with originScreen and isFromHomepage, both
                    // read lazily from this activity's intent.
                    OpenFavouritesCommand(
                        this,
                        it.boxId,
                        it.productId,
                        originScreen,
                        isFromHomepage
                    ).navigate()
                    true
                }
                else -> false
            }
        }
    }
}
