/*
 * Shows a voucher box's details on a screen whose button and stay texts are set by each subclass,
 * as is the view model. After the base observers are set up, it watches the box details together
 * with the preview flag. Each non-null box loads the image, title, details and validity end, then
 * applies the subclass texts and stores the search button text. Outside preview it also attaches
 * the box menu. Reload, dialog and link events are handled here, and the sort menu item is enabled
 * only while the view model reports connectivity.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetails.activities

import actions.OpenDialogAction
import actions.OpenLinkAction
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvino.beneficiary.common_ui.utils.readText
import com.norvino.beneficiary.common_ui.utils.setVisible
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.ItemImage
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import errors.VouchersStateError
import events.UiEvent
import expiry.expiryDate
import handlers.BackPressHandler
import handlers.DefaultBackPressHandler
import livedata.combineWith
import navigation.Navigator
import org.koin.android.ext.android.inject
import res.R
import store.BoxDetailsActions
import viewmodels.CommonBoxDetailsViewModel
import java.text.DateFormat
import java.util.Date
import java.util.Locale

abstract class CommonBoxDetailsActivity<T : CommonBoxDetailsViewModel> : BaseBoxDetailsActivity<CommonBoxDetailsViewModel>() {

    companion object {
        private const val TAG = "CommonBoxDetailsActivity"
    }

    /**
     * Injected lazily by Koin and used only by the Reload branch to reset the vouchers error
     * state.
     */
    private val boxDetailsActions: BoxDetailsActions by inject()

    /**
     * Called for each non-null box emission, just before bindSearchButton, so any button text set
     * here is the text that gets stored.
     */
    abstract fun setupTexts(box: Box)

    /**
     * A null expiry date reaches showValidityEnd as null, and in preview the stay section is
     * passed as not visible.
     */
    private fun bindValidityEnd(box: Box, isPreview: Boolean) {
        // Formatting falls back to the device locale, but expiryDate below still receives
        // viewModel.locale as it is, possibly null.
        val locale = viewModel.locale ?: Locale.getDefault()
        val dateFormat =
            DateFormat.getDateInstance(DateFormat.SHORT, locale)
        val boxValidityEnd: Date? = box.expiryDate(viewModel.locale)
        Logger.debug(TAG, "box_details_expire $boxValidityEnd")
        showValidityEnd(
            boxDetailsValidityEnd = boxValidityEnd?.let { dateFormat.format(it) },
            isStayVisible = !isPreview
        )
    }

    /**
     * The view types are nullable, so these calls go ahead even when a layout lacks one of the
     * views.
     */
    override fun setupObservers() {
        super.setupObservers()
        setupViews()
        setVisible(findViewById<View?>(R.id.box_details_search_bar), false)
        setVisible(findViewById<FloatingActionButton?>(R.id.box_details_map_fab), false)
        showLoading(false)
        setVisible(findViewById<View?>(R.id.stay_layout), true)
    }

    /**
     * Stores whatever text the search button holds when this runs. It runs at onCreate and again
     * after each box's texts have been set up.
     */
    fun bindSearchButton() {
        viewModel.setSearchButtonText(findViewById<Button>(R.id.box_details_search).readText())
    }

    /**
     * Returns true when an event is handled here; any other event returns false and is left
     * unhandled.
     */
    override fun createEventHandler(): BackPressHandler = DefaultBackPressHandler(this) { event: UiEvent ->
        when (event) {
            is UiEvent.Reload -> {
                // The error is cleared and the box reloaded before the store is told to reset its
                // error state.
                clearError()
                loadBox(currentVoucherId)
                boxDetailsActions.dispatch(VouchersStateError.Reset)
                true
            }
            is UiEvent.ShowDialog -> {
                Navigator.navigate(OpenDialogAction(this, event.title, event.message, event.buttonText))
                true
            }
            is UiEvent.OpenLink -> {
                Navigator.navigate(
                    OpenLinkAction(
                        this,
                        event.url,
                        title = event.title,
                        origin = this::class.simpleName
                    )
                )
                true
            }
            else -> false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stores the layout's initial button text before any box has arrived.
        bindSearchButton()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.sort_menu, menu)

        // Hide the favourites menu item
        menu?.findItem(R.id.action_favourites_box_details_sort_menu)?.isVisible = false
        menu?.findItem(
            R.id.action_sort
        )?.icon?.setTint(getColor(R.color.colorPrimary))
        // Each menu creation adds another observer owned by this activity, and that observer
        // updates the menu instance it was created with.
        viewModel.hasConnectivity
            .observe(this) { hasConnectivity -> menu?.findItem(R.id.action_sort)?.isEnabled = hasConnectivity }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            R.id.action_sort -> {
                viewModel.onSortClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun observeViewModel() {
        super.observeViewModel()
        // Listener for box details data.
        viewModel.boxDetails.combineWith(viewModel.isPreview)
            .observe(this) { (uiBox, isPreview) ->
                uiBox?.let { box ->
                    loadBoxImage(box.image?.urlFor(ItemImage.Type.VOUCHER_INPUT))
                    updateToolbarTitle(box.title.orEmpty(), 1.0f, false)
                    showBoxDetails(
                        boxDetailsItems = box.details,
                        isStayVisible = !isPreview
                    )
                    bindValidityEnd(box, isPreview)
                    // setupTexts must run before bindSearchButton, or the stored text would be the
                    // one from before this box.
                    setupTexts(box)
                    bindSearchButton()
                    // The expiry image gets the box menu only outside preview.
                    if (!isPreview) {
                        showBoxMenu(findViewById<ImageView>(R.id.box_details_img_expire), box)
                    }
                }
            }
    }
}
