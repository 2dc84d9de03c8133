/*
 * Shows the user's boxes on a home screen, with a list, an empty state and a network-unavailable
 * state, and keeps a shared store and a view model in step with the activity lifecycle. onCreate
 * reads voucher and error extras from the launching intent, sets up the list, the pull-to-refresh
 * layouts and the empty-state buttons, and then subscribes to the view model's LiveData. onResume
 * notifies the view model and, outside Norvino behaviour, fixes up box state in the store before
 * reloading data. Data flows from the view model into the views, while dialog choices and result
 * intents flow back to the view model and store.
 */
package com.norvino.beneficiary.vouchers.legacy.views.homepage.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ap.NavigationIntent
import aj.ViewLifecycleManager
import ar.BoxItemDecoration
import ar.HomepageAdapter
import br.HomepageViewModel
import br.SaveLayoutState
import br.ShowUnavailableBoxesAlert
import br.ShowUnavailableBoxesDialog
import com.norvino.beneficiary.data.vouchers.legacy.errors.AppError
import com.norvino.beneficiary.data.vouchers.legacy.redux.actions.BoxesActions
import com.norvino.beneficiary.data.vouchers.legacy.redux.actions.GlobalActions
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import cp.BackPressHandler
import cp.BackPressHandlerImpl
import ji.getCurrentBox
import ji.isBoxesEmpty
import op.UiEvent
import org.koin.android.ext.android.inject
import po.ErrorPopup
import po.ErrorToast
import po.SnackbarDisplay
import qp.ViewModelFactory
import rh.ErrorDialogAction
import rp.ConnectivityState
import rp.NavigationState
import sm.R
import st.InfoDialog
import st.WarningDialog
import tk.combine
import tt.toStyledText
import zf.DisplayOptions

class HomepageActivity : BaseNorvinoBehaviourActivity<HomepageViewModel>() {

    /**
     * Injected through Koin and used only to send ErrorDialogAction records naming which
     * confirm-dialog button was pressed.
     */
    private val store: ViewLifecycleManager by inject()

    /**
     * Both fields are assigned in setupRecyclerView and read by the observers, so setupViews must
     * run before observeViewModel or the first emission throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: HomepageAdapter
    lateinit var layoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homepage)
        // handleIntent only talks to the view model, so it can run before the views exist;
        // setContentView must still come before any findViewById in the setup calls.
        handleIntent(intent)
        setupViews()
        setupPullToRefresh()
        observeViewModel()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent's extras are passed straight to the view model; the activity's stored
        // intent is not replaced here.
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        viewModel.onScreenResumed()
        // In Norvino behaviour only the resume notification runs; box promotion, state reset and
        // reloads are skipped.
        if (isNorvinoBehaviour) return

        // Runs only in non-Norvino mode, before any store fix-ups, so every normal resume starts
        // with navigation marked as not in progress.
        viewModel.setNavigating(false)

        // A current box in REGISTERED status is promoted to VALID on resume, and boxes in other
        // statuses are left alone. currentBoxId is read with !!, so this relies on it being set
        // whenever getCurrentBox finds a box.
        if (getCurrentBox(getStoreState().appState.boxes) != null) {
            val box = getCurrentBox(getStoreState().appState.boxes)!!
            if (box.status == Box.Status.REGISTERED) {
                val id = getStoreState().appState.boxes.currentBoxId!!
                val status = Box.Status.VALID

                dispatchAction(BoxesActions.UpdateBoxStatus(id, status))
            }
        }

        // When the store holds no boxes, the current-box selection is cleared.
        if (isBoxesEmpty(getStoreState().appState.boxes)) {
            dispatchAction(BoxesActions.ClearCurrentBox)
        }

        // The global state reset comes before the reloads, so refresh, box and user-data requests
        // start from reset state, in that order.
        resetGlobalState()

        viewModel.refresh()
        viewModel.loadBoxes()
        viewModel.loadUserData()
    }

    override fun onPause() {
        // Dispatched on every pause, Norvino mode included, and before super.onPause.
        dispatchAction(BoxesActions.FinishRequest)
        super.onPause()
    }

    override fun onBackPressed() {
        // super is not called, so back sends the whole task to the background and this activity is
        // not finished.
        moveTaskToBack(true)
    }

    /**
     * The factory passes the application and the runtime class's simple name; ViewModelProvider
     * returns the same instance across configuration changes.
     */
    override fun createViewModel() =
        ViewModelProvider(this, ViewModelFactory {
            HomepageViewModel(
                this.application,
                this::class
                    .java
                    .simpleName,
            )
        }).get(HomepageViewModel::class.java)

    override fun handleError(error: AppError) {
        // Errors with this exact code are dropped without any UI; every other code goes to the
        // base handler.
        if (error.code != "CP001") {
            super.handleError(error)
        }
    }

    /**
     * Each handled branch returns true; an event type not listed returns false, telling the
     * handler it was not consumed.
     */
    override fun createStateHandler(): BackPressHandler = BackPressHandlerImpl(this) { event ->
        when (event) {
            is UiEvent.ShowToast -> {
                val snackbarDisplay = SnackbarDisplay(this, event.message)

                // Snackbar, info and warning dialogs all use a 1000 duration, while the error
                // popup below uses 2000.
                val displayOptions = DisplayOptions(duration = 1000)
                snackbarDisplay.show(displayOptions)
                true
            }

            is UiEvent.ShowInfo -> {
                val info = InfoDialog(this, event.title, event.message)

                val displayOptions = DisplayOptions(duration = 1000)
                info.show(displayOptions)
                true
            }

            is UiEvent.ShowWarning -> {
                val warning = WarningDialog(this, event.title, event.message)

                val displayOptions = DisplayOptions(duration = 1000)
                warning.show(displayOptions)
                true
            }

            is UiEvent.Ignored -> {
                // Ignored event.
                true
            }

            is UiEvent.ShowErrorDialog -> {
                val errorDialog =
                    ErrorPopup(
                        this,
                        event.title,
                        event.description,
                        event.message,
                        HomepageActivity::class.simpleName,
                    )

                val displayOptions =
                    DisplayOptions(
                        duration = 2000,
                    )

                errorDialog.show(displayOptions)
                true
            }

            is UiEvent.ShowError -> {
                val error = ErrorToast(this, event.message)
                // Unlike the other branches, the error toast is shown with its default options.
                error.show()
                true
            }

            else -> false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.debug(TAG, "onActivityResult:")

        when (requestCode) {
            // Only request code 1000 is handled here, and its resultCode is passed as
            // handleBoxResult's first argument; other codes go to the superclass.
            1000 -> handleBoxResult(resultCode, data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun handleBoxResult(requestCode: Int, data: Intent?) {
        Logger.debug(TAG, "handleBoxResult onActivityResult: $requestCode $data")

        // The first parameter holds the result code, so only RESULT_OK forwards a voucher id,
        // which is null when data or the extra is missing; other results are only logged.
        if (requestCode == Activity.RESULT_OK) {
            val voucherId = data?.getStringExtra(VOUCHER_ID_EXTRA)
            viewModel.onVoucherResult(voucherId)
        }
    }

    private fun setupRecyclerView() {
        // The layout manager is built on the application context and kept in a field, so
        // saveLayoutState and the layoutState observer can save and restore scroll position.
        layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.homepage_boxlist).layoutManager = layoutManager
        adapter = HomepageAdapter()
        findViewById<RecyclerView>(R.id.homepage_boxlist).adapter = adapter

        // The adapter's click stream goes to the view model, which decides what a tap does.
        viewModel.observeItemClicks(adapter.itemClicks)

        configureItemAnimator()

        // The decoration gets both the list and the adapter.
        findViewById<RecyclerView>(R.id.homepage_boxlist).addItemDecoration(
            BoxItemDecoration(
                findViewById(R.id.homepage_boxlist),
                adapter,
            ),
        )
    }

    private fun setupPullToRefresh() {
        // Both swipe layouts trigger the same refresh; their spinners are stopped only when
        // layoutDisplay emits a non-null value.
        findViewById<SwipeRefreshLayout>(R.id.homepage_pull_to_refresh).setOnRefreshListener {
            viewModel.refresh()
        }

        findViewById<SwipeRefreshLayout>(R.id.empty_state_pull_to_refresh).setOnRefreshListener {
            viewModel.refresh()
        }
    }

    private fun configureItemAnimator() {
        val itemAnimator = DefaultItemAnimator()
        // With change animations off, DefaultItemAnimator does not run change animations for
        // updated items.
        itemAnimator.supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.homepage_boxlist).itemAnimator = itemAnimator
    }

    private fun setupViews() {
        setupToolbar()
        setupEmptyStateButtons()
        setupRecyclerView()

        setupRefreshAndProgressBar()
        // The label is set after setupEmptyStateButtons has attached the buy and register
        // listeners from the view model, and it runs through toStyledText before display.
        findViewById<Button>(R.id.empty_state_buy_a_box_button).text = getString(R.string.home_screen_empty_state_buy_a_box).toStyledText()
    }

    private fun setupEmptyStateButtons() {
        findViewById<Button>(R.id.empty_state_buy_a_box_button).setOnClickListener(
            viewModel.buyBoxClickListener,
        )
        findViewById<Button>(R.id.empty_state_register_new_box_button).setOnClickListener(
            viewModel.registerBoxClickListener,
        )
        findViewById<SwipeRefreshLayout>(R.id.empty_state_pull_to_refresh).setColorSchemeResources(
            R.color.colorPrimary,
        )
    }

    private fun setupRefreshAndProgressBar() {
        findViewById<SwipeRefreshLayout>(R.id.homepage_pull_to_refresh).setColorSchemeResources(
            R.color.colorPrimary,
        )
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.homepage_toolbar))
    }

    private fun observeNavigation() {
        // Takes the first NavigationState and the first ConnectivityState found in screenStates,
        // or null when there is none of that type, and combines them into a NavigationIntent sent
        // with request code 0.
        val navigation = viewModel.screenStates.filterIsInstance<NavigationState>().firstOrNull()
        val connectivity = viewModel.screenStates.filterIsInstance<ConnectivityState>().firstOrNull()

        combine(navigation, connectivity) { nav, conn ->
            val intent = NavigationIntent(this, conn, nav)
            navigate(intent, 0)
        }
    }

    private fun observeViewModel() {
        // A non-null saved state restores the list's scroll position; it pairs with
        // saveLayoutState, which stores that state in the view model.
        viewModel.layoutState.observe(this) {
            if (it != null) {
                layoutManager.onRestoreInstanceState(it)
            }
        }

        // Decorations are invalidated before new items arrive so their offsets are recomputed, and
        // LoadingEnd is dispatched after each non-null list.
        viewModel.boxes.observe(this) {
            if (it != null) {
                findViewById<RecyclerView>(R.id.homepage_boxlist).invalidateItemDecorations()
                adapter.setItems(it)
                dispatchAction(GlobalActions.LoadingEnd)
            }
        }

        viewModel.events.observe(this) {
            if (it != null) {
                // Event types not matched here are ignored.
                when (it) {
                    is SaveLayoutState -> saveLayoutState()
                    is ShowUnavailableBoxesDialog -> showUnavailableBoxesDialog()
                    is ShowUnavailableBoxesAlert -> showUnavailableBoxesAlert()
                }
            }
        }

        viewModel.layoutDisplay.observe(this) {
            // The value is a pair: first is the box list, and second chooses between the
            // empty-state and network-unavailable layouts when that list is empty.
            Logger.debug(TAG, "layoutDisplay ${it?.second} - ${it?.first?.map { box -> "${box.name}: ${box.code}" }}")

            if (it != null) {
                val boxes = it.first

                // Any non-null value stops both refresh spinners, whichever layout ends up
                // visible.
                findViewById<SwipeRefreshLayout>(R.id.homepage_pull_to_refresh).isRefreshing = false
                findViewById<SwipeRefreshLayout>(R.id.empty_state_pull_to_refresh).isRefreshing = false

                // Example: (non-empty, any) shows the list and starts observeNavigation; (empty,
                // true) shows the empty-state layout; (empty, false) shows the
                // network-unavailability layout.
                if (boxes.isNotEmpty()) {
                    findViewById<RecyclerView>(R.id.homepage_boxlist).visibility = View.VISIBLE
                    findViewById<SwipeRefreshLayout>(R.id.empty_state_pull_to_refresh).visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.network_unavailability_layout).visibility =
                        View.GONE
                    observeNavigation()
                } else if (boxes.isEmpty() && it.second) {
                    findViewById<RecyclerView>(R.id.homepage_boxlist).visibility = View.GONE
                    findViewById<SwipeRefreshLayout>(R.id.empty_state_pull_to_refresh).visibility =
                        View.VISIBLE
                    findViewById<LinearLayout>(R.id.network_unavailability_layout).visibility =
                        View.GONE
                } else if (boxes.isEmpty() && !it.second) {
                    findViewById<RecyclerView>(R.id.homepage_boxlist).visibility = View.GONE
                    findViewById<SwipeRefreshLayout>(R.id.empty_state_pull_to_refresh).visibility =
                        View.GONE
                    findViewById<LinearLayout>(R.id.network_unavailability_layout).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    private fun saveLayoutState() {
        // onSaveInstanceState can return null, and only a non-null state is handed to the view
        // model.
        val layoutState = layoutManager.onSaveInstanceState()

        if (layoutState != null) {
            viewModel.setLayoutState(layoutState)
        }
    }

    private fun showUnavailableBoxesAlert() {
        showConfirmDialog(
            R.string.homepage_unavailable_boxes_go_button,
            R.string.homepage_unavailable_boxes_title,
            R.string.homepage_unavailable_boxes_message,
        )
    }

    /**
     * Builds the dialog from custom_dialog, filled with the given title and message. Both buttons
     * send an ErrorDialogAction carrying the title, the message and the label pressed. Only the
     * positive button calls onGoToUnavailableBoxes; the negative button cancels the dialog
     * instead.
     */
    private fun showConfirmDialog(positiveButtonTextRes: Int, titleRes: Int, messageRes: Int) {
        val alertDialogBuilder = AlertDialog.Builder(this)

        val view =
            LayoutInflater
                .from(alertDialogBuilder.context)
                .inflate(R.layout.custom_dialog, null)
        val dialogTitle = view.findViewById<TextView>(R.id.error_box_dialog_title)
        dialogTitle.text = getString(titleRes)

        val dialogMessage = view.findViewById<TextView>(R.id.error_box_dialog_message)
        dialogMessage.text = getString(messageRes)

        alertDialogBuilder.setView(view)
        alertDialogBuilder.setPositiveButton(getString(positiveButtonTextRes)) {
                dialog, _ ->
            dialog.dismiss()

            store.send(ErrorDialogAction(getString(titleRes), getString(messageRes), getString(positiveButtonTextRes)))

            viewModel.onGoToUnavailableBoxes()
        }
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel)) {
                dialog, _ ->
            store.send(ErrorDialogAction(getString(titleRes), getString(messageRes), getString(R.string.cancel)))

            dialog.cancel()
        }
        alertDialogBuilder.create()

        alertDialogBuilder.show()
    }

    private fun showUnavailableBoxesDialog() {
        // Uses the same three string resources as showUnavailableBoxesAlert.
        showConfirmDialog(
            R.string.homepage_unavailable_boxes_go_button,
            R.string.homepage_unavailable_boxes_title,
            R.string.homepage_unavailable_boxes_message,
        )
    }

    private fun handleIntent(intent: Intent?) {
        // Either extra, or the intent itself, may be null, and the nulls are passed to the view
        // model unchanged.
        val voucherId = intent?.getStringExtra(VOUCHER_ID_EXTRA)
        val errorString = intent?.getStringExtra(ERROR_STRING_EXTRA)
        viewModel.handleIntentExtras(voucherId, errorString)
    }

    companion object {
        private const val TAG = "HomepageActivity"
        /**
         * These keys are shared by handleIntent and handleBoxResult, so launching and result
         * intents must use the same names.
         */
        private const val VOUCHER_ID_EXTRA = "VOUCHER_ID_EXTRA"
        private const val ERROR_STRING_EXTRA = "ERROR_STRING_EXTRA"
    }
}
