/*
 * Shows the user's favourites in a RecyclerView, driven by a FavouritesViewModel built from intent
 * extras. onCreate sets the layout and calls setupViews, which wires the recycler, the LiveData
 * observers and the toolbar. It then calls setupEmptyStateButton, which hands the empty-state
 * button's clicks to the view model and observes connectivity. The observers switch the screen
 * between the list, the empty state, the loading overlay and the error layout, and an undo
 * snackbar holds back confirmRemoval. Navigation events from the view model go through
 * createNavigator, which calls onScreenLeft before starting a destination whose animations depend
 * on isFromHomepage.
 */
package com.norvino.beneficiary.vouchers.legacy.views.favourites.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.common_ui.utils.setVisible
import com.norvino.beneficiary.data.vouchers.legacy.redux.actions.BoxesActions
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.VoucherId
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity

import destinations.BoxesDestination
import destinations.VoucherDestination

import events.UiEvent

import factories.ViewModelFactory

import navigation.Navigator

import productdestinations.ProductDestination

import resources.Anims
import resources.Drawables
import resources.LayoutIds
import resources.Strings
import resources.ViewIds

import snackbars.CustomSnackbar

import states.FavouritesState

import toolbars.ToolbarStyler

import adapters.FavouritesAdapter

import viewmodels.FavouritesViewModel

class FavouritesActivity : BaseNorvinoBehaviourActivity<FavouritesViewModel>() {

    companion object {
        private const val TAG = "FavouritesActivity"

        /**
         * Intent extra keys that callers use to start this screen; the product id extra is
         * required, and createViewModel throws IllegalArgumentException if it is missing.
         */
        const val FavouritesActivityIsFromHomepageKey = "FavouritesActivityIsFromHomepageKey"
        const val FavouritesActivityVoucherIdKey = "FavouritesActivityVoucherIdKey"
        const val FavouritesActivityProductIdKey = "FavouritesActivityProductIdKey"
        const val FavouritesActivityOriginScreenKey = "FavouritesActivityOriginScreenKey"
    }

    /**
     * Lazy so the intent is read on first use rather than during construction; a missing extra
     * means false.
     */
    private val isFromHomepageLazy: Lazy<Boolean> = lazy {
        intent.getBooleanExtra(FavouritesActivityIsFromHomepageKey, false)
    }

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: FavouritesAdapter

    /**
     * Stays false until the first onResume, so that first resume after onCreate does not fetch;
     * every later resume, such as returning from a destination, calls fetchFavourites.
     */
    private var hasResumed: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_favourites)

        title = getString(Strings.favourites_title)

        setupViews()
        setupEmptyStateButton()
    }

    override fun createViewModel(): FavouritesViewModel {
        // The voucher id and origin screen extras are read without a null check; only the product
        // id is enforced below.
        val voucherCode = intent.getStringExtra(FavouritesActivityVoucherIdKey) as VoucherId

        val currentAccessedProductIdFromIntent: String = requireNotNull(
                intent.getStringExtra(FavouritesActivityProductIdKey)
        ) { "missing FavouritesActivityProductIdKey" }

        val originScreenName = intent.getStringExtra(FavouritesActivityOriginScreenKey)

        // Referencing isFromHomepage here triggers the lazy read of its intent extra if nothing
        // has read it yet.
        Logger.log(TAG, "Got $voucherCode and $currentAccessedProductIdFromIntent and $originScreenName and $isFromHomepage in intent.")
        // ViewModelProviders runs the factory lambda only when no FavouritesViewModel is stored
        // for this activity yet; after a configuration change the existing instance is returned
        // and these extras are not read again.
        return ViewModelProviders.of(
                this,
                ViewModelFactory {
                    FavouritesViewModel(
                            application = application,
                            voucherId = voucherCode,
                            productId = currentAccessedProductIdFromIntent,
                            originScreenId = originScreenName,
                            originScreenType = this::class.java.simpleName,
                    )
                }
        ).get(FavouritesViewModel::class.java)
    }

    override fun createNavigator(): Navigator {
        // The lambda returns true for the four event types it handles and false for any other
        // event, leaving that event to the Navigator.
        return Navigator(this) { navigationEvent ->

            when {
                navigationEvent is UiEvent.OpenVoucher -> {

                    // onScreenLeft is called before leaving for each destination, matching the
                    // call made in onBackPressed.
                    getViewModel().onScreenLeft()

                    VoucherDestination(
                            context = this,
                            source = navigationEvent.source,
                            voucherId = navigationEvent.voucherId,
                    ).start()
                }

                navigationEvent is UiEvent.GoBack -> {
                    Logger.log(TAG, "Going back one screen..")
                    // No onScreenLeft call is needed here because the onBackPressed override below
                    // already makes it.
                    onBackPressed()
                }

                navigationEvent is UiEvent.OpenProduct -> {

                    getViewModel().onScreenLeft()

                    // Animations depend on the entry point: from the homepage the product fades in
                    // and this screen stays still (fade_in, do_nothing); otherwise the new screen
                    // does not animate and this one slides out (do_nothing, slide_out).
                    ProductDestination(
                            context = this,
                            productId = navigationEvent.productId,
                            enterAnim = if (isFromHomepage) Anims.fade_in else Anims.do_nothing,
                            exitAnim = if (isFromHomepage) Anims.do_nothing else Anims.slide_out,
                    ).start()
                }

                navigationEvent is UiEvent.OpenBoxes -> {

                    getViewModel().onScreenLeft()

                    // Uses the same homepage-dependent animation pair as the product destination.
                    BoxesDestination(
                            context = this,
                            destinationBoxId = navigationEvent.boxId,
                            enterAnim = if (isFromHomepage) Anims.fade_in else Anims.do_nothing,
                            exitAnim = if (isFromHomepage) Anims.do_nothing else Anims.slide_out,
                    ).start()
                }

                else -> return@Navigator false
            }
            return@Navigator true
        }
    }

    override fun onBackPressed() {

        getViewModel().onScreenLeft()

        super.onBackPressed()

        // Called after super.onBackPressed so the slide-out replaces the default transition of the
        // closing activity.
        overridePendingTransition(Anims.do_nothing, Anims.slide_out)
    }

    override fun onResume() {
        super.onResume()

        if (hasResumed) {
            Logger.log(TAG, "Retrieving favourites.")
            getViewModel().fetchFavourites()
        } else
            hasResumed = true
    }

    private fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.favourites_activity_rv).layoutManager = layoutManager
        findViewById<RecyclerView>(ViewIds.favourites_activity_rv).itemAnimator = DefaultItemAnimator().apply {
            // Only add/remove animations, no change animations.
            supportsChangeAnimations = false
        }
        // The adapter is assigned to the lateinit field here, and the observers registered later
        // in setupViews use it.
        adapter = FavouritesAdapter()
        // The view model is given the adapter's removeListener, so this must run before any
        // removal happens in the list.
        getViewModel().removeListener = adapter.removeListener
        findViewById<RecyclerView>(ViewIds.favourites_activity_rv).adapter = adapter
    }

    private fun observeLiveData() {
        val viewModel = getViewModel()
        // An empty emission is not submitted, so the adapter keeps its old items; they stay hidden
        // because showValidFetchState(false) hides the RecyclerView. toList passes a new list
        // instance on each non-empty emission.
        viewModel.favouritesLiveData().observe(this) { favourites ->
            if (favourites.isNotEmpty()) adapter.submitList(favourites.toList())
            showValidFetchState(hasData = favourites.isNotEmpty())
        }

        // The error is handled before the loading flag; this observer can only show the overlay,
        // while showValidFetchState and showFetchError hide it.
        viewModel.stateLiveData().observe(this) { viewState ->
            handleState(viewState.error)
            setLoadingVisibility(viewState.loading)
        }
    }

    /**
     * Only true shows the overlay; false or null leaves the current visibility as it is.
     */
    private fun setLoadingVisibility(loading: Boolean?) {
        if (loading == true) {
            findViewById<ProgressBar>(ViewIds.favourites_activity_loading_bar).visibility = View.VISIBLE
            findViewById<View>(ViewIds.favourites_activity_loading_background).visibility = View.VISIBLE
        }
    }

    /**
     * A null state or any other subtype changes nothing.
     */
    private fun handleState(errorState: FavouritesState.ErrorState?) {
        when {
            errorState is FavouritesState.ErrorState.RemoveFailed -> {
                // The error snackbar is built on the window's content view with the custom error
                // layout; 0 is passed as the second argument of CustomSnackbar.make.
                val snackbar = CustomSnackbar.make(
                        findViewById<ViewGroup>(android.R.id.content),
                        0,
                        LayoutIds.snackbar_favourites_error_layout
                )
                snackbar.setText(
                        getString(Strings.favourites_error_bar_remove_message),
                        ViewIds.snackbar_favourites_error_text
                ).show()
            }
            errorState is FavouritesState.ErrorState.FetchFailed -> {
                // Replaces the empty-state texts with error texts; showValidFetchState restores
                // the empty-state texts on the next favourites emission.
                findViewById<TextView>(ViewIds.favourites_activity_empty_title)
                        .setText(getString(Strings.favourites_error_title))
                findViewById<TextView>(ViewIds.favourites_activity_empty_title_text)
                        .setText(getString(Strings.favourites_error_message))
                showFetchError()
            }
            errorState is FavouritesState.ErrorState.NoNetwork -> {
                // Besides dispatching the no-network action, the adapter is told which item and
                // position the failure applies to.
                dispatch(BoxesActions.NoNetworkAction)
                adapter.setNoNetwork(errorState.item, errorState.position)
            }
        }
    }

    private fun observeUndoMessage() {
        // Null emissions are ignored; each non-null product id gets its own snackbar with its own
        // undoPressed flag.
        getViewModel().undoMessageLiveData().observe(this) { productId ->
            productId?.also {
                var undoPressed = false
                val snackbar = CustomSnackbar.make(
                        findViewById<ViewGroup>(android.R.id.content),
                        0,
                        LayoutIds.snackbar_favourites_undo_layout
                )
                snackbar.setText(
                        getString(Strings.favourites_undo_message),
                        ViewIds.snackbar_favourites_undo_text
                )
                snackbar.setAction(
                        getString(Strings.favourite_undo_action),
                        { _ ->
                            undoPressed = true
                            getViewModel().undoRemoval(productId)
                        },
                        ViewIds.snackbar_favourites_undo_action
                )
                // The first callback confirms the removal unless undo was tapped on this snackbar.
                // For example, after a tap undoRemoval(id) runs and confirmRemoval(id) is skipped;
                // with no tap, only confirmRemoval(id) runs.
                snackbar.setCallbacks({
                    if (!undoPressed) getViewModel().confirmRemoval(productId)
                }, { })
                snackbar.show()
            }
        }
    }

    private fun setupViews() {
        // The recycler must be set up first because the observers registered next read the adapter
        // field.
        setupRecyclerView()
        observeLiveData()
        observeUndoMessage()

        setSupportActionBar(findViewById<Toolbar>(ViewIds.favourites_activity_toolbar))
        supportActionBar?.also {
            ToolbarStyler.style(it, Drawables.ic_arrow_down_pressed)
        }
    }

    private fun setupEmptyStateButton() {
        with(getViewModel()) {
            setEmptyStateClicks(findViewById<Button>(ViewIds.favourites_activity_empty_button).clicks())

            // Observed with the activity as owner so updates stop with its lifecycle.
            internetLiveData().observe(this@FavouritesActivity) { hasInternetConnection ->
                handleNetworkChange(hasInternetConnection)
            }
        }
    }

    private fun handleNetworkChange(hasInternet: Boolean) {
        Logger.log(TAG, "Handling network changes. $hasInternet")
        // When connectivity is reported, the loading overlay is shown and a refresh is requested;
        // a false value changes nothing.
        if (hasInternet && adapter.itemCount >= 0) {
            Logger.log(TAG, "Forcing adapter refresh.")
            findViewById<ProgressBar>(ViewIds.favourites_activity_loading_bar).visibility = View.VISIBLE
            findViewById<View>(ViewIds.favourites_activity_loading_background).visibility = View.VISIBLE
            getViewModel().refreshFavourites()
        }
    }


    /**
     * Resets the texts to the empty-state copy, undoing any FetchFailed texts, and hides the
     * loading overlay. With hasData true the list and message are shown and the whole empty-state
     * group is hidden; with false it is the reverse.
     */
    private fun showValidFetchState(hasData: Boolean) {
        Logger.log(TAG, "setValidFetchVisibility hasData($hasData)")
        findViewById<TextView>(ViewIds.favourites_activity_empty_title)
                .setText(getString(Strings.favourites_empty_title))
        findViewById<TextView>(ViewIds.favourites_activity_empty_title_text)
                .setText(getString(Strings.favourites_empty_sentence))
        findViewById<ProgressBar>(ViewIds.favourites_activity_loading_bar).visibility = View.GONE
        findViewById<View>(ViewIds.favourites_activity_loading_background).visibility = View.GONE
        findViewById<RecyclerView>(ViewIds.favourites_activity_rv).setVisible(hasData)
        findViewById<TextView>(ViewIds.favourites_activity_message_tv).setVisible(hasData)
        findViewById<ConstraintLayout>(ViewIds.favourites_activity_empty_state).setVisible(!hasData)
        findViewById<ImageView>(ViewIds.favourites_activity_empty_iv).setVisible(!hasData)
        findViewById<TextView>(ViewIds.favourites_activity_empty_title).setVisible(!hasData)
        findViewById<TextView>(ViewIds.favourites_activity_empty_title_text).setVisible(!hasData)
        findViewById<Button>(ViewIds.favourites_activity_empty_button).setVisible(!hasData)
    }

    /**
     * Unlike the empty state, the error layout hides the empty-state button as well as the list,
     * the message and the loading overlay.
     */
    private fun showFetchError() {
        Logger.log(TAG, "setFetchErrorVisibility")
        findViewById<ConstraintLayout>(ViewIds.favourites_activity_empty_state).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.favourites_activity_empty_title).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.favourites_activity_empty_title_text).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.favourites_activity_empty_iv).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.favourites_activity_message_tv).visibility = View.GONE
        findViewById<RecyclerView>(ViewIds.favourites_activity_rv).visibility = View.GONE
        findViewById<Button>(ViewIds.favourites_activity_empty_button).visibility = View.GONE
        findViewById<ProgressBar>(ViewIds.favourites_activity_loading_bar).visibility = View.GONE
        findViewById<View>(ViewIds.favourites_activity_loading_background).visibility = View.GONE
    }

    /**
     * Backed by isFromHomepageLazy, so the intent is read once, on first access.
     */
    private val isFromHomepage: Boolean
        get() = isFromHomepageLazy.value
}
