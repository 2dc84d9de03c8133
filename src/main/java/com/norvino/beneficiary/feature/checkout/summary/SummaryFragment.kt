/*
 * Runs the order-summary checkout step: render turns each OrderSummaryState from the presenter
 * into bottom-bar changes on the host CheckOutActivity and into updates to the summary list.
 * Loaded passes the order, product and price to the presenter. ItemsReady builds a fresh adapter
 * whose promo-code callbacks lead back into this fragment and on to the presenter. The applied,
 * removed and invalid promo states are then pushed into whichever adapter is current. onStepReady
 * starts order placement, and a back callback registered in onCreate refreshes the activity before
 * leaving the step.
 */
package com.norvino.beneficiary.feature.checkout.summary

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import adapter.OrderSummaryAdapter
import com.norvino.smartboxbeneficiary.R
import events.UiEvent
import databinding.FragmentSummaryBinding
import com.norvino.smartboxbeneficiary.api.model.Price
import com.norvino.beneficiary.feature.checkout.BaseCheckOutStepFragment
import com.norvino.beneficiary.feature.checkout.CheckOutActivity
import presentation.OrderSummaryPresenter
import presentation.OrderSummaryState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin

class SummaryFragment :
    BaseCheckOutStepFragment<FragmentSummaryBinding, OrderSummaryState>() {

    /**
     * Resolved from Koin on first access, not when the fragment is created.
     */
    override val presenter: OrderSummaryPresenter by lazy {
        getKoin().get()
    }

    /**
     * This is read from the recycler view on each access, so it follows the adapter set by
     * ItemsReady.
     */
    private val summaryAdapter: OrderSummaryAdapter?
        get() = binding?.recyclerView?.adapter as? OrderSummaryAdapter

    /**
     * Disabling itself first matters: the activity's onBackPressed goes through the same
     * dispatcher, so the press then falls through to the default handling instead of reaching this
     * callback again.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (isEnabled) {
                isEnabled = false
                checkOutActivity?.refresh()
                checkOutActivity?.onBackPressed()
            }
        }
    }

    override val stepTitle: Int
        get() = R.string.order_summary_title

    override fun resolveEvent(state: OrderSummaryState): UiEvent = UiEvent.SHOP_ORDER_SUMMARY

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSummaryBinding = FragmentSummaryBinding.inflate(inflater, container, false)

    override fun render(state: OrderSummaryState) {
        when (state) {
            is OrderSummaryState.Loaded -> {
                // Loaded needs all three values; if any is null the state is ignored and the
                // bottom bar is left as it was.
                val order = orderSummary ?: return
                val product = product ?: return
                val price = checkOutActivity?.price ?: return
                checkOutActivity?.disableBottomBarActions()
                presenter.onSummaryLoaded(order, product, price)
            }

            is OrderSummaryState.ItemsReady -> {
                val items = state.items
                // With no locale the list is not rebuilt, and the previous adapter, if any, stays
                // in place.
                val locale = localeProvider.currentLocale() ?: return

                // Each ItemsReady replaces the adapter with a new one, so promo-code display state
                // held by the old adapter is lost. summaryAdapter picks up the new instance.
                binding?.recyclerView?.apply {
                    val adapter = OrderSummaryAdapter(locale)
                    adapter.setPromoCodeInputCallback {
                        onPromoCodeInput(it)
                    }
                    adapter.setPromoCodeRemovedCallback {
                        onPromoCodeRemoved()
                    }
                    adapter.setTotalPriceProvider {
                        onRequestTotalPrice()
                    }
                    adapter.setRecyclerView(binding?.recyclerView)
                    adapter.submitList(items)
                    this.adapter = adapter
                }
                // ItemsReady can render more than once, and each added decoration would stack its
                // offsets, so one is added only if none is present.
                binding?.recyclerView?.let { rv ->
                    if ((0 until rv.itemDecorationCount).none { rv.getItemDecorationAt(it) is BottomSpacingDecoration }) {
                        rv.addItemDecoration(BottomSpacingDecoration())
                    }
                }
            }

            is OrderSummaryState.PromoCodeApplied -> {
                checkOutActivity?.hideBottomBar()
                checkOutActivity?.enableBottomBarActions()
                // The promo info is stored on the activity even when price is null; only the list
                // update is skipped in that case.
                checkOutActivity?.setPromoCodeInfo(state.promoCodeInfo)
                val price = checkOutActivity?.price ?: return
                summaryAdapter?.applyPromoCode(
                    state.promoCodeInfo,
                    price,
                )
            }

            is OrderSummaryState.PromoCodeRemoved -> {
                checkOutActivity?.hideBottomBar()
                checkOutActivity?.enableBottomBarActions()
                summaryAdapter?.resetPromoCode()
            }

            is OrderSummaryState.Idle -> {
                /* N/A */
            }

            is OrderSummaryState.Error -> {
                checkOutActivity?.showBottomBar()
                checkOutActivity?.disableBottomBarActions()
            }

            is OrderSummaryState.Loading -> {
                checkOutActivity?.hideBottomBar()
                checkOutActivity?.enableBottomBarActions()
            }

            is OrderSummaryState.PaymentMethodSelected -> {
                checkOutActivity?.hideBottomBar()
                // A valid payment locks the bar actions and places the order. An invalid one
                // re-enables them so another method can be chosen.
                if (state.isValid()) {
                    checkOutActivity?.disableBottomBarActions()
                    checkOutActivity?.setStatusText(state.payment.maskedNumber)
                    checkOutActivity?.setTitleRes(R.string.payment_method_cc)
                    checkOutActivity?.placeOrder(state.payment)
                } else {
                    checkOutActivity?.enableBottomBarActions()
                }
            }

            is OrderSummaryState.OrderPlacing -> {
                checkOutActivity?.enableBottomBarActions()
                checkOutActivity?.hideBottomBar()
                // When isPlacing is true the error view shows for 3000 ms. The coroutine is tied
                // to lifecycleScope, so it is cancelled if the fragment is destroyed first.
                state.isPlacing.apply {
                    if (this) {
                        showErrorView()
                        // Hide the view again after three seconds
                        lifecycleScope.launch {
                            delay(3000)
                            hideErrorView()
                        }
                    } else {
                        hideErrorView()
                    }
                }
            }

            is OrderSummaryState.InvalidPromoCode -> {
                checkOutActivity?.enableBottomBarActions()
                checkOutActivity?.hideBottomBar()
                hideErrorView()
                summaryAdapter
                    ?.showPromoCodeError(errorRes = R.string.invalid_promo_code_for_app)
            }
        }
    }

    override fun onStepReady() {
        // This reads the order from the activity, unlike Loaded, which uses the fragment's
        // orderSummary. If either value is missing, placement does not start.
        val order = checkOutActivity?.orderSummary ?: return
        val price = checkOutActivity?.price ?: return
        checkOutActivity?.disableBottomBarActions()
        hideErrorView()
        presenter.onPlaceOrder(order, price)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is the lifecycle owner, so the dispatcher drops the callback when the
        // fragment is destroyed.
        checkOutActivity?.onBackPressedDispatcher?.addCallback(this, onBackPressedCallback)
    }

    override fun onStop() {
        // This stops a pending or visible error view from staying on screen after the step stops.
        hideErrorView()
        super.onStop()
    }

    private fun hideErrorView() {
        checkOutActivity?.hideErrorView()
    }

    private fun showErrorView() {
        checkOutActivity?.showErrorView()
    }

    private fun onPromoCodeInput(code: String) {
        val product = product ?: return
        val order = orderSummary ?: return
        // Bar actions stay disabled while the presenter checks the code; the later promo states
        // re-enable them.
        checkOutActivity?.disableBottomBarActions()
        presenter.onPromoCodeInput(
            product = product,
            orderSummary = order,
            code = code,
        )
    }

    private fun onPromoCodeRemoved() {
        checkOutActivity?.refresh()
    }

    /**
     * The price is read on each call, so the adapter always sees the activity's current price, or
     * null once detached.
     */
    private fun onRequestTotalPrice(): Price? = checkOutActivity?.price

    /**
     * It is inner so it can read the fragment's resources, which requires the fragment to be
     * attached while layout runs.
     */
    inner class BottomSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            // If the adapter is not an OrderSummaryAdapter, the when receives null and the item
            // gets no bottom offset.
            val adapter = parent.adapter as? OrderSummaryAdapter
            val position = parent.getChildAdapterPosition(view)

            // Views that are being removed report NO_POSITION and keep whatever offset outRect
            // already holds.
            if (position != RecyclerView.NO_POSITION) {
                // Item view types that get spacing below them
                when (adapter?.getItemViewType(position)) {
                    222,
                    777,
                    999,
                    111,
                    -> {
                        outRect.bottom = resources.getDimensionPixelSize(R.dimen._12sdp)
                    }

                    else -> {
                        outRect.bottom = 0
                    }
                }
            }
        }
    }

    private companion object
}
