/*
 * Shows the user's favourite boxes in a list backed by FavouritesActivityViewModel, which is built
 * from the intent extras. onCreate sets up the RecyclerView and LiveData observers, which switch
 * the screen between the list, an empty state, a fetch-error state and a loading overlay. Removing
 * an item brings up an undo snackbar, and either the undo tap or the dismissal is reported to the
 * model. Navigation events go through the behaviour factory, which calls screenChanged first and
 * uses the homepage flag to pick transition animations. When connectivity returns, the list is
 * cleared and reloaded, and every resume after the first also refetches.
 */
package com.norvino.smartboxbeneficiary.views.favourites.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setVisibilityOrGone
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.routing.routes.OpenActivityDetailCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxDetailsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxMapCommand
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.boxdetails.adapters.BoxDetailsAdapter
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.FavouritesActivityViewModel
import com.norvino.smartboxbeneficiary.views.favourites.viewmodels.IFavouritesManager
import com.norvino.smartboxbeneficiary.views.widget.snackbar.CustomSnackbar
import kotlinx.android.synthetic.main.activity_favourites.*

class FavouritesActivity : BaseNorvinoBehaviourActivity<FavouritesActivityViewModel>() {

    // Every key is TAG plus a suffix, so BOX_ID_KEY is "FavouritesActivityBoxIdKey".
    companion object {
        const val TAG = "FavouritesActivity"
        const val BOX_ID_KEY = TAG + "BoxIdKey"
        const val PRODUCT_ID_KEY = TAG + "ProductIdKey"
        const val ORIGIN_SCREEN_KEY = TAG + "OriginScreenKey"
        const val IS_FROM_HOMEPAGE_KEY = TAG + "IsFromHomepageKey"
    }

    // Lazy, so the intent is read only on first use, after the activity has its intent; a missing
    // extra gives false.
    private val isFromHomepage: Boolean by lazy {
        intent.getBooleanExtra(IS_FROM_HOMEPAGE_KEY, false)
    }

    // Assigned in handleRecyclerView; handleErrors and handleNetworkChanges use it, so those
    // observers must be registered after setupViews runs.
    private lateinit var adapter: BoxDetailsAdapter

    private lateinit var layoutManager: LinearLayoutManager

    // Stays false until the first onResume finishes, which lets onResume skip the fetch right
    // after creation.
    private var afterCreate = false

    // A missing extra makes getStringExtra return null, which is passed to the model as is; the
    // factory lambda runs only when ViewModelProviders has no model stored for this activity yet.
    override fun createViewModel(): FavouritesActivityViewModel {
        val boxId = intent.getStringExtra(BOX_ID_KEY)
        val productId = intent.getStringExtra(PRODUCT_ID_KEY)
        val originScreen = intent.getStringExtra(ORIGIN_SCREEN_KEY)

        Log.d(TAG, "Got $boxId and $productId and $originScreen and $isFromHomepage in intent.")

        return ViewModelProviders.of(this, BaseViewModelFactory { FavouritesActivityViewModel(this.application, boxId, productId, originScreen) })
                .get(FavouritesActivityViewModel::class.java)
    }

    // setContentView must come before setupViews, because the synthetic view references need the
    // inflated layout, and setupViews creates the adapter before setupActions starts watching
    // connectivity.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourites)
        title = getString(R.string.favourites_title)
        setupViews()
        setupActions()
    }

    private fun setupActions() {
        // The throttled click stream of the empty-state button is handed to the model, which
        // decides what a click does.
        model.bindClicks(favourites_activity_empty_button.clicksThrottle())
        model.connectivityState.observe(this, Observer { handleNetworkChanges(it) })
    }

    private fun setupViews() {
        handleRecyclerView()
        handleFavouritesUpdated()
        handleSnackbar()

        setSupportActionBar(favourites_activity_toolbar)

        supportActionBar?.apply {
            setupToolbarButton(R.drawable.ic_chevron_down_primary)
        }
    }

    private fun handleSnackbar() {
        model.snackbarLive.observe(this, Observer {
            // A null value is ignored; any other value is the id of the box that was just removed.
            it?.let { boxId ->
                var undoPressed = false
                CustomSnackbar.make(findViewById<View>(android.R.id.content) as ViewGroup, 0, R.layout.snackbar_favourites_undo_layout).apply {
                    setPrimaryText(getString(R.string.favourites_undo_message), R.id.snackbar_favourites_undo_text)
                    setAction(getString(R.string.favourite_undo_action), View.OnClickListener {
                        undoPressed = true
                        model.undoPressed(boxId)
                    }, R.id.snackbar_favourites_undo_action)
                    // Both lambdas share undoPressed, so once undo is tapped the dismiss callback
                    // skips snackbarDismissed and the model gets only one of the two calls for
                    // that box; the second lambda does nothing.
                    addCallback({ if (!undoPressed) model.snackbarDismissed(boxId) }, {})
                    show()
                }
            }
        })
    }

    private fun handleFavouritesUpdated() {
        model.favouritesLive.observe(this, Observer {
            // Runs for empty lists too, which shows the empty state; the adapter is updated only
            // when there are items, so an empty result hides the old rows instead of clearing
            // them.
            setValidFetchVisibility(it.isNotEmpty())
            if (it.isNotEmpty()) {
                adapter.update(it.toMutableList())
            }
        })
        model.favouritesStateLive.observe(this, Observer {
            // Errors are handled before loading; a false loading flag does nothing here, because
            // the overlay is hidden by the visibility setters instead.
            handleErrors(it.error)
            handleLoading(it.isLoading)
        })
    }

    // Only a true value has an effect, showing the overlay; null and false leave it as it is.
    private fun handleLoading(it: Boolean?) {
        it?.apply {
            if (it) {
                favourites_activity_loading_bar.visibility = View.VISIBLE
                favourites_activity_loading_background.visibility = View.VISIBLE
            }
        }
    }

    // RemoveError only shows a snackbar, FetchError turns the empty state into an error message,
    // and NetworkError reports no network to the global store and puts the item at error.position
    // back to error.isFavourite; a null error does nothing.
    private fun handleErrors(error: IFavouritesManager.FavouriteError?) {
        error?.apply {
            when (error) {

                is IFavouritesManager.FavouriteError.RemoveError -> {
                    CustomSnackbar.make(findViewById<View>(android.R.id.content) as ViewGroup, 0, R.layout.snackbar_favourites_error_layout).apply {
                        setPrimaryText(getString(R.string.favourites_error_bar_remove_message), R.id.snackbar_favourites_error_text)
                        show()
                    }
                }

                is IFavouritesManager.FavouriteError.FetchError -> {
                    favourites_activity_empty_title.text = getString(R.string.favourites_error_title)
                    favourites_activity_empty_title_text.text = getString(R.string.favourites_error_message)
                    setFetchErrorVisibility()
                }

                is IFavouritesManager.FavouriteError.NetworkError -> {
                    mainStore.dispatch(BoxesActions.NoNetworkAction)
                    adapter.updateItemFavouriteState(error.position, error.isFavourite)
                }
                else -> {}
            }
        }
    }

    // The list and empty button are made INVISIBLE rather than GONE, so they keep their place in
    // the layout, while the loading overlay is removed.
    private fun setFetchErrorVisibility() {
        Log.d(TAG, "setFetchErrorVisibility")
        favourites_activity_empty_state.visibility = View.VISIBLE
        favourites_activity_empty_title.visibility = View.VISIBLE
        favourites_activity_empty_title_text.visibility = View.VISIBLE
        favourites_activity_empty_iv.visibility = View.VISIBLE
        favourites_activity_rv.visibility = View.INVISIBLE
        favourites_activity_empty_button.visibility = View.INVISIBLE
        favourites_activity_loading_bar.visibility = View.GONE
        favourites_activity_loading_background.visibility = View.GONE
    }

    // Puts back the empty-state texts that a FetchError may have replaced; for example, hasData
    // true shows the message and list and hides every empty-state view, and false does the
    // reverse.
    private fun setValidFetchVisibility(hasData: Boolean) {
        Log.d(TAG, "setValidFetchVisibility hasData($hasData)")
        favourites_activity_empty_title.text = getString(R.string.favourites_empty_title)
        favourites_activity_empty_title_text.text = getString(R.string.favourites_empty_sentence)

        favourites_activity_loading_bar.visibility = View.GONE
        favourites_activity_loading_background.visibility = View.GONE
        favourites_activity_message_tv.setVisibilityOrGone(hasData)
        favourites_activity_rv.setVisibilityOrGone(hasData)

        favourites_activity_empty_state.setVisibilityOrGone(!hasData)
        favourites_activity_empty_iv.setVisibilityOrGone(!hasData)
        favourites_activity_empty_title.setVisibilityOrGone(!hasData)
        favourites_activity_empty_title_text.setVisibilityOrGone(!hasData)
        favourites_activity_empty_button.setVisibilityOrGone(!hasData)
    }

    private fun handleRecyclerView() {
        layoutManager = LinearLayoutManager(this)
        favourites_activity_rv.layoutManager = layoutManager
        favourites_activity_rv.itemAnimator = DefaultItemAnimator()
        adapter = BoxDetailsAdapter()
        // The adapter's subject goes to the model, so item events from the list reach the model.
        model.setAdapterSubject(adapter.getSubject())
        favourites_activity_rv.adapter = adapter
    }

    // Returns true when it handles an event and false otherwise. For box details and box map, the
    // homepage flag picks the animation pair: fade_in and do_nothing when opened from the
    // homepage, otherwise do_nothing and slide_out.
    override fun getBehaviourFactory(): ConnectivityBehaviourFactory = ConnectivityBehaviourFactory(this) {
        return@ConnectivityBehaviourFactory when (it) {
            is ScreenEvent.GoToBoxDetailsScreen -> {
                // screenChanged is called before each navigation; GoBackOneScreen reaches it
                // through onBackPressed.
                model.screenChanged()
                val command = OpenBoxDetailsCommand(this,
                        it.boxId,
                        it.productId,
                        if (isFromHomepage) R.anim.fade_in else R.anim.do_nothing,
                        if (isFromHomepage) R.anim.do_nothing else R.anim.slide_out)
                command.navigate()
                true
            }

            is ScreenEvent.GoToBoxMapScreen -> {
                model.screenChanged()
                OpenBoxMapCommand(
                        this,
                        it.boxId,
                        if (isFromHomepage) R.anim.fade_in else R.anim.do_nothing,
                        if (isFromHomepage) R.anim.do_nothing else R.anim.slide_out).navigate()
                true
            }

            is ScreenEvent.GoToActivityDetailsScreen -> {
                Log.d(TAG, "Going to activity details screen.")
                model.screenChanged()
                OpenActivityDetailCommand(
                        this,
                        it.activityId,
                        it.bookingDate,
                        it.isFromFavouritesScreen
                ).navigate()
                true
            }

            is ScreenEvent.GoBackOneScreen -> {
                Log.d(TAG, "Going back one screen..")
                // Goes through the override below, so the model is told and the slide-out
                // transition is used.
                onBackPressed()
                true
            }

            else -> false
        }
    }

    // Only a regained connection does anything; losing it leaves the screen untouched.
    private fun handleNetworkChanges(hasInternet: Boolean) {
        Log.d(TAG, "Handling network changes. $hasInternet")
        if (hasInternet) {
            adapter.itemCount.apply {
                if (this >= 0) {
                    Log.d(TAG, "Forcing adapter refresh.")
                    // The overlay is shown and the adapter cleared before connectivityChanged, so
                    // old rows stay hidden while the model reloads.
                    favourites_activity_loading_bar.visibility = View.VISIBLE
                    favourites_activity_loading_background.visibility = View.VISIBLE
                    adapter.update(mutableListOf())
                    model.connectivityChanged()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate; only later resumes reload the favourites
        if (afterCreate) {
            Log.d(TAG, "Retrieving favourites.")
            model.getFavourites()
        }
        // Set after the check, so only the first resume is skipped.
        afterCreate = true
    }

    override fun onBackPressed() {
        model.screenChanged()
        super.onBackPressed()
        // Called after super so the closing transition is replaced with do_nothing and slide_out.
        overridePendingTransition(R.anim.do_nothing, R.anim.slide_out)
    }
}
