/*
 * Shows the order confirmation screen and reacts to three states from the injected presenter. The
 * order result and summary come lazily from the host activity. The Confirmed state shows the
 * customer email and passes both objects to confirmOrder. The Content state builds a list with
 * sticky headers. The Dismissed state navigates to Finish and closes the activity. Header rows use
 * this file's own view holder, other rows fall back to SummaryListAdapter, and a decoration adds
 * bottom spacing to some row types.
 */
package com.norvino.beneficiary.feature.checkout.confirmation.success

import al.CustomerDetailsViewModel
import al.OrderSuccessPresenter
import al.SummaryListAdapter
import ag.Navigator
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import events.UiEvent
import cl.ItemHeaderCardBinding
import cl.OrderSuccessBinding
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.google.android.material.imageview.ShapeableImageView
import com.norvino.beneficiary.common_ui.base.BaseViewBindingFragment
import com.norvino.beneficiary.core.utils.ImageLoader
import com.norvino.beneficiary.common_ui.utils.sizeOf
import com.norvino.beneficiary.feature.checkout.OrderSummary
import com.norvino.beneficiary.feature.checkout.confirmation.OrderResultActivity
import order.OrderResult as Product
import il.Summary
import java.util.Locale
import org.koin.android.ext.android.inject
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import wf.Navigation
import app.checkout.LocaleProvider
import com.norvino.smartboxbeneficiary.R

class OrderSuccessFragment : BaseViewBindingFragment<OrderSuccessBinding, CustomerDetailsViewModel>() {

    /**
     * Returns the same event whatever the state is.
     */
    override fun resolveEvent(state: CustomerDetailsViewModel): UiEvent = UiEvent.SHOP_ORDER_CONFIRMED

    private val viewModel: OrderSuccessPresenter by inject()

    override val presenter: OrderSuccessPresenter
        get() = viewModel

    /**
     * The cast yields null when the host is another activity, so the two properties below are null
     * too. Lazy caches the first result, so if it is first read before the fragment is attached it
     * stays null.
     */
    private val resultActivity: OrderResultActivity? by lazy {
        activity as? OrderResultActivity
    }

    private val orderResultData: Product? by lazy {
        resultActivity?.orderResult
    }

    private val orderSummary: OrderSummary? by lazy {
        resultActivity?.orderSummary
    }

    private val localeProvider: LocaleProvider by inject()

    private val navigator: Navigator by inject()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        OrderSuccessBinding.inflate(inflater, container, false)

    override fun render(state: CustomerDetailsViewModel) {
        when (state) {
            CustomerDetailsViewModel.Confirmed -> {
                bindCustomerDetails()
                // confirmOrder runs only when both summary and result are non-null; otherwise
                // nothing is confirmed and no error is raised.
                orderSummary?.let { summary ->
                    orderResultData?.let { product ->
                        viewModel.confirmOrder(summary, product)
                    }
                }
            }
            is CustomerDetailsViewModel.Content -> {
                showSummaryList(state)
            }
            CustomerDetailsViewModel.Dismissed -> {
                // Navigation runs first, and then the host activity is finished directly.
                navigator.navigate(Navigation.Action.Finish)
                activity?.finish()
            }
        }
    }

    private fun bindCustomerDetails() {
        // When summary or customer details are null, showEmail is not called.
        with(orderSummary?.customerDetails) {
            this?.let {
                viewModel.showEmail(it.email)
            }
        }
    }

    private fun showSummaryList(content: CustomerDetailsViewModel.Content) {
        // With no locale, the list is left unchanged.
        val locale = localeProvider.locale ?: return
        binding?.recyclerView?.also { recyclerView ->
            val orderAdapter = SummaryAdapter(locale)
            binding?.recyclerView?.let {
                val layoutManager =
                    StickyLayoutManager(requireContext(), orderAdapter).apply {
                        elevateHeaders(false)
                    }
                it.layoutManager = layoutManager
            }
            orderAdapter.submitList(content.items)
            // Renders can repeat, and each added decoration adds its own offset, so two renders
            // would double the spacing without this check.
            if ((0 until recyclerView.itemDecorationCount).none { recyclerView.getItemDecorationAt(it) is BottomSpacingDecoration }) {
                recyclerView.addItemDecoration(BottomSpacingDecoration())
            }
            recyclerView.adapter = orderAdapter
        }
    }

    inner class SummaryAdapter(locale: Locale) :
        SummaryListAdapter(locale),
        StickyHeaderHandler {
        /**
         * Exposes the list the adapter displays, so sticky-header lookups use the same positions
         * as the rows.
         */
        override fun getAdapterData(): List<*> = currentList

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is HeaderCardViewHolder -> {
                    // The cast relies on the inherited view-type logic giving the header type only
                    // to HeaderCard items; any other item here throws ClassCastException.
                    holder.bind(currentList[position] as Summary.Model.HeaderCard)
                }
                else -> {
                    super.onBindViewHolder(holder, position)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any view type other than the header card is created by the parent adapter.
            return when (viewType) {
                // View type of the header card row
                777 -> {
                    HeaderCardViewHolder(
                        ItemHeaderCardBinding.inflate(layoutInflater, parent, false)
                    )
                }
                else -> {
                    super.onCreateViewHolder(parent, viewType)
                }
            }
        }
    }

    inner class HeaderCardViewHolder(
        private val binding: ItemHeaderCardBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(headerCard: Summary.Model.HeaderCard) {
            with(binding) {
                title.text = headerCard.product().name()
                subtitle.text = headerCard.details().description()
                recipeHeaderImage.apply {
                    // The image is loaded at once only when the view has its final size, so that
                    // sizeOf measures real dimensions; otherwise loading waits for the next layout
                    // pass.
                    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                        ImageLoader.loadImage(
                            headerCard.product().imageUrls()?.firstOrNull(),
                            this,
                            sizeOf(this)
                        )
                    } else {
                        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                // The listener removes itself first, so the image loads once and
                                // not on every later layout change.
                                v.removeOnLayoutChangeListener(this)
                                ImageLoader.loadImage(
                                    headerCard.product().imageUrls()?.firstOrNull(),
                                    v as ShapeableImageView,
                                    sizeOf(v)
                                )
                            }
                        })
                    }
                }
            }
        }
    }

    inner class BottomSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // With no adapter, INVALID_TYPE falls to the else branch and gives no spacing.
            val viewType = parent.adapter?.getItemViewType(position) ?: RecyclerView.INVALID_TYPE
            // Only rows of view types 111 and 222 get bottom spacing
            outRect.bottom = when (viewType) {
                // If the fragment is detached, context is null and the Elvis operator gives 0.
                111, 222 -> context?.resources?.getDimensionPixelOffset(R.dimen._12sdp)
                else -> 0
            } ?: 0
        }
    }
}
