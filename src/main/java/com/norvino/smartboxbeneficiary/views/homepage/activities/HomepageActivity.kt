/*
 * Home screen that shows the user's boxes in a list with sticky headers, an empty state, or a
 * no-network layout. onCreate passes the launch extras to HomepageViewModel, builds the views, and
 * then subscribes to the model's LiveData. After that, the model drives what is visible, the
 * scroll position and which dialogs open. Screen events from behaviours are turned into navigation
 * commands that carry request codes, and box results come back through onActivityResult to the
 * model. onResume resets the current box in the global store and reloads the boxes.
 */
package com.norvino.smartboxbeneficiary.views.homepage.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.clearCurrentActivity
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.hasCurrentBox
import com.norvino.smartboxbeneficiary.extensions.logAlertPresentedAction
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxOptionsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxPassCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenCinemaBoxDetailsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenDogBoxDetailsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenOldStayBoxDetailsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenUpcomingExperienceDetailCommand
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.activities.NavigationDrawerActivity
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ConnectivityViewBehaviour
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.NavigationDrawerBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.ConnectivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.NavigationBehaviour
import com.norvino.smartboxbeneficiary.views.homepage.adapters.HeaderDecoration
import com.norvino.smartboxbeneficiary.views.homepage.adapters.RecyclerWithHeadersAdapter
import com.norvino.smartboxbeneficiary.views.homepage.adapters.StickyHeaderSupport
import com.norvino.smartboxbeneficiary.views.homepage.viewmodels.GoToBoxLearnMoreAction
import com.norvino.smartboxbeneficiary.views.homepage.viewmodels.GoToUpcomingLearnMoreAction
import com.norvino.smartboxbeneficiary.views.homepage.viewmodels.HomepageViewModel
import com.norvino.smartboxbeneficiary.views.homepage.viewmodels.SaveLayoutManagerState

import kotlinx.android.synthetic.main.activity_homepage.*
import kotlinx.android.synthetic.main.custom_dialog.view.*

class HomepageActivity : NavigationDrawerActivity<HomepageViewModel>() {

    // Created in initAdapter. Its subject is handed to the model, and the adapter is also the
    // sticky-header source for HeaderDecoration.
    lateinit var adapter: RecyclerWithHeadersAdapter

    // Kept so the scroll position can be saved into the model and restored from it.
    lateinit var layoutManager: LinearLayoutManager

    // ViewModelProviders scopes the model to this activity, so the same instance survives
    // configuration changes.
    override fun createViewModel(): HomepageViewModel {
        return ViewModelProviders.of(this).get(HomepageViewModel::class.java)
    }

    override fun getPageResource(): Int {
        return R.layout.activity_homepage
    }

    // initLayout must run before initObservables. An observer fires at once when its LiveData
    // already holds a value, and the observers use the lateinit adapter and layoutManager.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        updateIntentParameters(intent)

        initLayout()
        initClickListeners()
        initObservables()
    }

    // The intent property is not replaced here because setIntent is never called, so the new
    // extras are read from the parameter.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        updateIntentParameters(intent)
    }

    // Either extra is null when it is missing or when the intent is null, and the model receives
    // those nulls as they are.
    private fun updateIntentParameters(intent: Intent?) {
        val idFromIntent = intent?.getStringExtra("BOX_ID_EXTRA")
        val errorFromIntent = intent?.getStringExtra("ERROR_STRING_EXTRA")

        model.updateIntentParameters(idFromIntent, errorFromIntent)
    }

    private fun initLayout() {
        initToolbar()
        initEmptyScreen()
        initAdapter()
        homepage_pull_to_refresh.setColorSchemeResources(R.color.colorPrimary)
        // The label text is passed through replacePlaceholders before it is shown.
        empty_state_buy_a_box_button.text =
            getString(R.string.home_screen_empty_state_buy_a_box).replacePlaceholders()
    }

    private fun initToolbar() {
        setSupportActionBar(homepage_toolbar)
        // The drawer is unlocked so the side menu can be opened from this screen.
        unlockDrawer()
    }

    private fun initEmptyScreen() {
        empty_state_buy_a_box_button.setOnClickListener(model.buyBoxListener)
        empty_state_register_new_box_button.setOnClickListener(model.registerBoxListener)
        empty_state_pull_to_refresh.setColorSchemeResources(R.color.colorPrimary)
    }

    private fun initAdapter() {
        layoutManager = LinearLayoutManager(applicationContext)
        homepage_boxlist.layoutManager = layoutManager
        adapter = RecyclerWithHeadersAdapter()
        homepage_boxlist.adapter = adapter
        // The model receives the adapter's subject as its channel to the list.
        model.setAdapterSubject(adapter.subject)
        initDefaultItemAnimator()
        // The cast throws ClassCastException if RecyclerWithHeadersAdapter does not implement
        // StickyHeaderSupport.
        homepage_boxlist.addItemDecoration(
            HeaderDecoration(
                homepage_boxlist,
                adapter as StickyHeaderSupport
            )
        )
    }

    private fun initDefaultItemAnimator() {
        val animator = DefaultItemAnimator()
        // With change animations off, items updated in place are rebound without the default
        // cross-fade.
        animator.supportsChangeAnimations = false
        homepage_boxlist.itemAnimator = animator
    }

    private fun initClickListeners() {
        // Both refresh layouts trigger the same reload. Their spinners are stopped in the
        // layoutDisplay observer.
        homepage_pull_to_refresh.setOnRefreshListener {
            model.retrieveBoxes()
        }

        empty_state_pull_to_refresh.setOnRefreshListener {
            model.retrieveBoxes()
        }
    }

    private fun initObservables() {
        model.isLoggedOut.observe(this, Observer {
            // Comparing with true also treats a null value as not logged out.
            if (it == true) {
                showMessage(
                    R.string.side_menu_log_out,
                    R.string.side_menu_log_out_message,
                    getDialogClickListener()
                )
                // Posting defers re-checking the drawer item until the current main-thread work
                // has finished.
                Handler().post {
                    setMyBoxesAsCheckedItem()
                }
            }
        })

        model.layoutManagerState.observe(this, Observer {
            if (it != null) {
                // A null state is ignored, so the list keeps its current scroll position.
                layoutManager.onRestoreInstanceState(it)
            }
        })

        model.adapterInfo.observe(this, Observer {
            if (it != null) {
                // Decorations are invalidated before the update so the sticky headers are redrawn
                // for the new items. LoadingEnd is dispatched only after the adapter has the data.
                homepage_boxlist.invalidateItemDecorations()
                adapter.update(it)
                mainStore.dispatch(GlobalActions.LoadingEnd)
            }
        })

        model.homepageAction.observe(this, Observer {
            if (it != null) {
                // The when has no else, so any other action type is ignored.
                when (it) {
                    is SaveLayoutManagerState -> {
                        saveLayoutManager()
                    }
                    is GoToBoxLearnMoreAction -> {
                        goToBoxLearnMore()
                    }
                    is GoToUpcomingLearnMoreAction -> {
                        goToUpcomingLearnMore()
                    }
                }
            }
        })

        // The value pairs the layout list with a success flag. For example, (non-empty, any) shows
        // the list, (empty, true) shows the empty state, and (empty, false) shows the
        // network-unavailability layout. Every non-null emission stops both refresh spinners.
        model.layoutDisplay.observe(this, Observer {
            Log.d(TAG, "layoutDisplay ${it?.second} ${it?.first}")
            if (it != null) {
                val layoutList = it.first
                val isSuccessCall = it.second
                homepage_pull_to_refresh.isRefreshing = false
                empty_state_pull_to_refresh.isRefreshing = false
                if (layoutList.isNotEmpty()) {
                    homepage_boxlist.visibility = View.VISIBLE
                    empty_state_pull_to_refresh.visibility =
                        View.GONE
                    network_unavailability_layout.visibility =
                        View.GONE
                    // This runs on every emission with a non-empty list.
                    initiateConnectivityBehaviour()
                } else if (layoutList.isEmpty() && isSuccessCall) {
                    homepage_boxlist.visibility = View.GONE
                    empty_state_pull_to_refresh.visibility =
                        View.VISIBLE
                    network_unavailability_layout.visibility =
                        View.GONE
                } else if (layoutList.isEmpty() && isSuccessCall.not()) {
                    homepage_boxlist.visibility = View.GONE
                    empty_state_pull_to_refresh.visibility =
                        View.GONE
                    network_unavailability_layout.visibility =
                        View.VISIBLE
                }
            }
        })
    }

    // Takes the first NavigationBehaviour and the first ConnectivityBehaviour from the model's
    // behaviours. It passes both to multipleLet, whose block builds a ConnectivityViewBehaviour
    // and adds it with position 0.
    private fun initiateConnectivityBehaviour() {
        val navigationBehaviour =
            model.behaviours.filterIsInstance<NavigationBehaviour>().firstOrNull()
        val connectivityBehaviour =
            model.behaviours.filterIsInstance<ConnectivityBehaviour>().firstOrNull()
        multipleLet(
            navigationBehaviour,
            connectivityBehaviour
        ) { navigation, connectivity ->
            val behaviour =
                ConnectivityViewBehaviour(
                    this,
                    connectivity,
                    navigation
                )
            addBehaviour(behaviour, 0)
        }
    }

    // Used by the log-out dialog. The positive button dismisses the dialog before dispatching
    // logout, the negative button cancels it, and any other button does nothing. A non-null
    // listener is always returned.
    internal fun getDialogClickListener(): DialogInterface.OnClickListener? {
        return DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    dialog.dismiss()
                    mainStore.dispatch(AuthenticationActions.logout())
                }

                DialogInterface.BUTTON_NEGATIVE -> dialog.cancel()
            }
        }
    }

    private fun saveLayoutManager() {
        // onSaveInstanceState can return null, and in that case nothing is stored.
        val state = layoutManager.onSaveInstanceState()
        if (state != null) {
            model.saveLayoutManager(state)
        }
    }

    // Shows the learn-more dialog with the unavailable-boxes title, message and go-button strings.
    private fun goToBoxLearnMore() {
        goToLearnMore(
            R.string.homepage_unavailable_boxes_go_button,
            R.string.homepage_unavailable_boxes_title,
            R.string.homepage_unavailable_boxes_message
        )
    }

    // Uses the same three strings as goToBoxLearnMore.
    private fun goToUpcomingLearnMore() {
        goToLearnMore(
            R.string.homepage_unavailable_boxes_go_button,
            R.string.homepage_unavailable_boxes_title,
            R.string.homepage_unavailable_boxes_message
        )
    }

    // Builds a dialog from the custom_dialog layout. Either button logs an alert-presented event
    // with the title, the message and the label of the button pressed. The positive button
    // dismisses the dialog and then calls model.openLink; the negative button cancels it.
    private fun goToLearnMore(
        @StringRes positiveButton: Int,
        @StringRes title: Int,
        @StringRes message: Int
    ) {
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogLayout =
            LayoutInflater.from(dialogBuilder.context).inflate(R.layout.custom_dialog, null)
        dialogLayout.error_box_dialog_title.text = getString(title)
        dialogLayout.error_box_dialog_message.text = getString(message)
        dialogBuilder.setView(dialogLayout)
        dialogBuilder.setPositiveButton(
            getString(positiveButton)
        ) { dialog, _ ->
            dialog.dismiss()
            TrackingManager.logAlertPresentedAction(
                getString(title),
                getString(message),
                getString(positiveButton)
            )
            model.openLink()
        }
        dialogBuilder.setNegativeButton(
            getString(R.string.cancel)
        ) { dialog, _ ->
            TrackingManager.logAlertPresentedAction(
                getString(title),
                getString(message),
                getString(R.string.cancel)
            )
            dialog.cancel()
        }
        dialogBuilder.create()
        dialogBuilder.show()
    }

    override fun getToolbar(): Toolbar {
        return homepage_toolbar
    }

    // updateCancellationPolicy runs on every resume. When rebooted is set, the rest is skipped, so
    // boxes are neither reset nor reloaded.
    override fun onResume() {
        super.onResume()
        model.updateCancellationPolicy()
        if (rebooted) {
            return
        }
        setMyBoxesAsCheckedItem()
        // Reset on each visible resume so the model can log its events again.
        model.wereEventsLogged = false
        // A current box that is REGISTERED is promoted to VALID. The !! relies on currentBoxId
        // being non-null whenever getCurrentBox returns a box.
        if (mainStore.state.boxes.getCurrentBox()?.status == Box.Status.REGISTERED) {
            mainStore.dispatch(
                BoxesActions.UpdateBoxStatus(
                    mainStore.state.boxes.currentBoxId!!,
                    Box.Status.VALID
                )
            )
        }
        // The current box is cleared so that no box stays selected while the homepage is shown.
        if (mainStore.state.boxes.hasCurrentBox()) {
            mainStore.dispatch(BoxesActions.ClearCurrentBox)
        }
        clearCurrentActivity()
        model.retrieveBoxes()
    }

    // FinishRequest is dispatched before super.onPause.
    override fun onPause() {
        mainStore.dispatch(BoxesActions.FinishRequest)
        super.onPause()
    }

    // If the base class does not consume the press, the task is sent to the background instead of
    // finishing this activity. The true argument allows that even when this is not the task's root
    // activity.
    override fun onBackPressed() {
        if (!handledBackPressed()) {
            moveTaskToBack(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult:")
        // Only BOX_REQUEST_CODE is handled here. Results for BOX_OPTIONS_REQUEST_CODE and any
        // other code go to the superclass.
        when (requestCode) {
            BOX_REQUEST_CODE -> {
                handleBoxResult(resultCode, data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun handleBoxResult(resultCode: Int, data: Intent?) {
        Log.d(TAG, "handleBoxResult onActivityResult: $resultCode $data")
        when (resultCode) {
            // Other result codes are ignored. The box id may be null if the extra is missing, and
            // it is passed to the model as it is.
            Activity.RESULT_OK -> {
                val idFromIntent = data?.getStringExtra("BOX_ID_EXTRA")
                model.updateLoadingBox(idFromIntent)
            }
        }
    }

    override fun showError(error: AppError) {
        when {
            // Errors whose other field is "CP001" are not shown. Every other error goes to the
            // base implementation.
            error.other == "CP001" -> return
            else -> super.showError(error)
        }
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        // The lambda returns true when it handled the event and false for unrecognised events. The
        // box-details screens are opened with BOX_REQUEST_CODE so their results reach
        // handleBoxResult. Box options use BOX_OPTIONS_REQUEST_CODE, and the box pass opens
        // without a request code.
        return NavigationDrawerBehaviourFactory(this) {
            when (it) {
                is ScreenEvent.GoToUpcomingExperienceDetailsScreen -> {
                    OpenUpcomingExperienceDetailCommand(
                        this, it.boxId
                    ).navigate(BOX_REQUEST_CODE)
                }

                is ScreenEvent.GoToOldStayBoxDetailsScreen -> {
                    OpenOldStayBoxDetailsCommand(
                        this, it.boxId
                    ).navigate(BOX_REQUEST_CODE)
                }

                is ScreenEvent.GoToDogBoxBoxDetailsScreen -> {
                    OpenDogBoxDetailsCommand(
                        this, it.boxId
                    ).navigate(BOX_REQUEST_CODE)
                }

                is ScreenEvent.GoToCinemaBoxBoxDetailsScreen -> {
                    OpenCinemaBoxDetailsCommand(
                        this, it.boxId
                    ).navigate(BOX_REQUEST_CODE)
                }

                is ScreenEvent.GoToHomepageScreen -> {
                    // The user is already on the homepage, so only the drawer is closed.
                    closeDrawer()
                }

                is ScreenEvent.GoToBoxOptionsScreen -> OpenBoxOptionsCommand(
                    this,
                    it.boxId,
                    it.isFromHomepage,
                    HomepageActivity::class.qualifiedName
                ).navigate(
                    BOX_OPTIONS_REQUEST_CODE
                )

                is ScreenEvent.GoToBoxPassScreen -> OpenBoxPassCommand(
                    this, it.boxId
                ).navigate()

                else -> return@NavigationDrawerBehaviourFactory false
            }
            true
        }
    }

    companion object {
        /**
         * Request code for the box-details screens, matched in onActivityResult.
         */
        const val BOX_REQUEST_CODE = 1000

        /**
         * Request code for the box-options screen. Its results are left to the superclass.
         */
        const val BOX_OPTIONS_REQUEST_CODE = 2000

        /**
         * Log tag used by the Log.d calls in this class.
         */
        const val TAG = "HomepageActivity"
    }
}
