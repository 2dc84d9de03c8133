/*
 * Runs the shipping-method step of checkout by rendering states from the ShippingStore view model.
 * The Ready state asks the store to load methods for the current product and order summary. The
 * Loaded state hands country codes to the checkout activity and fills the RecyclerView with a
 * fresh ShippingAdapter. Picking a method in the adapter calls back into the fragment, which
 * enables the bottom bar and forwards the choice to the activity. Bottom-bar actions stay disabled
 * until an order summary reports a shipping method or a radio selection changes.
 */
package com.norvino.beneficiary.feature.checkout.shipping

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import shippingdata.ShippingActions
import shippingdata.ShippingViewModel

import events.UiEvent

import bindings.ShippingConfigBinding

import com.norvino.beneficiary.domain.checkout.shipping.model.ShippingDTO
import com.norvino.beneficiary.feature.checkout.BaseCheckOutStepFragment

import shippingmethods.ShippingAdapter
import shippingmethods.ShippingStore
import shippingmethods.State

import org.koin.android.ext.android.inject

import org.koin.androidx.viewmodel.ext.android.viewModel

import app.checkout.LocaleProvider

import com.norvino.smartboxbeneficiary.R

class ShippingConfigFragment: BaseCheckOutStepFragment<ShippingConfigBinding, State>() {

    private val shippingStore: ShippingStore by viewModel()
    private val shippingRepository: LocaleProvider by inject()
    private val shippingAdapter: ShippingAdapter? by lazy { binding?.recyclerView?.adapter as? ShippingAdapter }
    private var shippingSelected = false
    private val shippingViewModel: ShippingViewModel by inject()
    private val shippingActions: ShippingActions by inject()

    fun isOfflineViewEnabled(): Boolean {
        return shippingSelected
    }

    override val presenter: ShippingStore
        get() = shippingStore

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        ShippingConfigBinding.inflate(inflater, parent, false)

    override fun onStepReady() {
        shippingViewModel.load()
    }

    private fun showLoading() {

    }
    override val stepTitle: Int
        get() = R.string.shipping_methods_title

    /**
     * Every state maps to the same event.
     */
    override fun resolveEvent(viewState: State): UiEvent {
        return UiEvent.SHOP_SEND_METHOD
    }

    override fun render(viewState: State) {
        when(viewState) {
            is State.Loading -> {
                showLoading()
            }
            is State.Ready -> {
                // Actions are disabled while methods load. Methods are requested only when both
                // product and orderSummary are non-null; otherwise this state does nothing
                // further.
                checkOutActivity?.disableBottomBarActions()
                val product = product
                if (product != null) {
                    val orderSummary = orderSummary
                    if (orderSummary != null) {
                        this.shippingStore.loadShippingMethods(product, orderSummary)
                    }
                }
            }
            is State.Loaded -> {
                checkOutActivity?.setAvailableCountryCodes(viewState.countryCodes)
                showShippingMethods(viewState.shippingMethods)
            }
            State.Idle -> {

            }
        }
    }
    override fun onResume() {
        super.onResume()
        // A null orderSummary makes the comparison false, so the bar is disabled.
        if (orderSummary?.hasShippingMethod() == true) {
            checkOutActivity?.enableBottomBarActions()
        } else {
            checkOutActivity?.disableBottomBarActions()
        }

        checkOutActivity?.showBottomBarForProduct()
    }

    private fun showShippingMethods(shippingMethods: List<ShippingStore.ShippingMethodItem>) {
        clearShippingMethods()
        // Each Loaded state replaces the previous adapter with a new one, and
        // onShippingRadioChanged is its selection callback.
        binding?.recyclerView?.adapter = ShippingAdapter(
            shippingMethods,
            product,
            shippingRepository.currentLocale(),
            binding?.recyclerView,
            ::onShippingRadioChanged
        )
        binding?.recyclerView?.let { rv ->
            if ((0 until rv.itemDecorationCount).none { rv.getItemDecorationAt(it) is TopSpacingDecoration }) {
                rv.addItemDecoration(TopSpacingDecoration())
            }
        }
    }

    private fun onShippingRadioChanged(a: ShippingDTO, b: ShippingDTO?) {
        // Any selection enables continuing; the nullable second method is passed through
        // unchanged.
        checkOutActivity?.enableBottomBarActions()
        checkOutActivity?.setShippingMethod(a, b)
    }

    private fun clearShippingMethods() {
    }

    inner class TopSpacingDecoration() : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // Despite its name, this value holds the item's view type. With no adapter it is -1,
            // which takes the zero-offset branch.
            val dataSize = parent.adapter?.getItemViewType(position) ?: -1
            // Items of view type 111 get extra spacing above them
            if (dataSize == 111) {
                outRect.top = parent.context.resources.getDimensionPixelSize(R.dimen._6sdp)
            } else {
                outRect.top = 0
            }
        }
    }
}
