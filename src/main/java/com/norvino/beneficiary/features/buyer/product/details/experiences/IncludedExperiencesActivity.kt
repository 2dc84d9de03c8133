/*
 * Shows the experiences a product includes as a paged two-column grid, with a header line counting
 * gift boxes, a load-state footer and a bottom bar for buying the product. The product arrives as
 * a ProductDTO inside a nested bundle. onCreate reads it back from the intent or else from the
 * saved state, and onSaveInstanceState writes it again. Screen changes come through render: Ready
 * builds the adapters, starts collecting pages for the product id and shows the shimmer,
 * TotalGiftBoxes reveals the list and fills the header, and the other states switch the bottom bar
 * or open a dialog. Ready has to come before TotalGiftBoxes, because the header adapter only
 * exists after setupAdapters.
 */
package com.norvino.beneficiary.features.buyer.product.details.experiences

import adapters.ExperiencesAdapter
import adapters.ExperiencesFooterAdapter
import analytics.TrackingParams
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvino.smartboxbeneficiary.R.string as StringResources
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import util.AppConfig
import bindings.disableButtons
import bindings.enableButtons
import bindings.setPrice
import bindings.showBuyNow
import bindings.showPriceButton
import bindings.showPriceLabel
import com.google.android.material.appbar.MaterialToolbar
import com.norvino.beneficiary.common_ui.base.BaseStateToolbarActivity
import com.norvino.beneficiary.core.dto.ProductDTO
import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.show
import databinding.IncludedExperiencesBinding
import headers.HeaderAdapter
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import lists.addDecoration
import model.Product
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import params.LoadShopParams
import screens.AnalyticsScreen
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import tracking.ProductTracker
import usecase.LoadShopUseCase

class IncludedExperiencesActivity : BaseStateToolbarActivity<IncludedExperiencesBinding, IncludedExperiencesViewModel, IncludedExperiencesState>() {

    /**
     * Set in onCreate from the intent or the saved state. The paging flow, bottom bar, tracking
     * and saved state all read it, so it must be set before any of them runs.
     */
    private lateinit var product: Product
    private lateinit var adapter: ExperiencesAdapter
    private lateinit var footerAdapter: ExperiencesFooterAdapter
    /**
     * Nullable, unlike the other adapters, because it stays null until setupAdapters runs on
     * Ready. The span lookup and the item decoration count a null header as zero rows.
     */
    private var headerAdapter: HeaderAdapter? = null

    private val loadShopUseCase: LoadShopUseCase by inject()

    private val productTracker: ProductTracker by inject()
    private val logger: Logger by inject()
    private val appConfig: AppConfig by inject()

    /**
     * Reached only from the append-error branch of the load-state listener. The retry action asks
     * the paging adapter to repeat the failed load, and the shimmer is stopped as well as hidden
     * so its animation ends.
     */
    private fun showEmptyState() {
        binding.emptyState.show()
        binding.emptyState.showState(actionLabel = StringResources.retry) {
            adapter.retry()
        }
        binding.loadingShimmer.root.apply {
            hide()
            stopShimmer()
        }
    }

    private fun showLoading() {
        binding.loadingShimmer.root.apply {
            show()
            startShimmer()
        }
        binding.emptyState.hide()
        binding.includedExperiencesLayout.root.hide()
    }

    /**
     * Makes the list visible and writes the count into the header text. For example, a count of 12
     * replaces the totalGiftBoxes placeholder with "12".
     */
    private fun showTotalGiftBoxes(totalGiftBoxes: Int) {
        binding.includedExperiencesLayout.root.show()
        binding.emptyState.hide()
        binding.loadingShimmer.root.apply {
            hide()
            stopShimmer()
        }
        // If this state arrives before Ready, headerAdapter is still null, so the elvis branch
        // logs an UninitializedPropertyAccessException instead of updating the header.
        headerAdapter?.updateEvent(
            getString(StringResources.total_gift_boxes_string)
                .replacePlaceholder("totalGiftBoxes", totalGiftBoxes.toString())
        )
            ?: logger.e("IncludedExperienceActivity", UninitializedPropertyAccessException())
    }

    /**
     * Needs product already set. collectLatest cancels a pending submitData when a newer
     * PagingData arrives, and collection stops with the lifecycle scope.
     */
    private fun prepareView() {
        setupAdapters()
        configureBottomBar()
        lifecycleScope.launch {
            viewModel.getBoxesFlow(product.id).collectLatest {
                adapter.submitData(it)
            }
        }
    }

    private fun showPriceLabelState() {
        binding.includedExperiencesLayout.bottomBar.showPriceLabel()
    }

    private fun setupAdapters() {
        binding.includedExperiencesLayout.apply {
            // The layout manager is installed before the adapters exist. Its span lookup reads
            // adapter and headerAdapter only when the grid lays out, and by then both are
            // assigned.
            configureLayoutManager()
            adapter = ExperiencesAdapter()
            footerAdapter = ExperiencesFooterAdapter()
            val headerSubTitle = getString(StringResources.included_experiences_page_subtitle)
            headerAdapter = HeaderAdapter(headerSubTitle)
            experiencesList.addDecoration(ExperiencesItemDecoration(adapter))
            // The concatenated adapter puts the header first, then the pages, then the footer, so
            // list positions are shifted by the header's item count. The span lookup and the
            // decoration subtract that count.
            experiencesList.adapter =
                adapter.withLoadStateHeaderAndFooter(
                    headerAdapter ?: throw UninitializedPropertyAccessException("headerAdapter"),
                    footerAdapter,
                )
            // refresh is checked first, so when both refresh and append have failed, only
            // onLoadError runs.
            adapter.addLoadStateListener { loadState ->
                when {
                    loadState.refresh is LoadState.Error -> onLoadError()
                    loadState.append is LoadState.Error -> showEmptyState()
                }
            }
        }
    }

    private fun onLoadError() {
        // Nothing to do
    }

    companion object {
        /**
         * One key serves three roles: the intent extra name, the key inside the nested bundle, and
         * the saved-state key. This lets onCreate read both sources the same way.
         */
        private const val PRODUCT = "IncludedExperiencesActivity.product"

        /** The experiences that [product] includes. */
        fun intent(context: Context, product: Product): Intent = Intent(context, IncludedExperiencesActivity::class.java)
            .putExtra(PRODUCT, Bundle().apply { putParcelable(PRODUCT, ProductDTO.fromProduct(product)) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getParcelable(String, Class) is only available from API 33
        intent.extras?.getBundle(PRODUCT)?.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(PRODUCT, ProductDTO::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<ProductDTO>(PRODUCT)
            }
        }?.toProduct()?.also {
            // The saved-state fallback is tried only when the intent path yields null at some
            // step, such as a missing extra or a missing DTO.
            product = it
        } ?: savedInstanceState?.getBundle(PRODUCT)?.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(PRODUCT, ProductDTO::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<ProductDTO>(PRODUCT)
            }
        }?.toProduct()
            ?.also { product = it }
        // Runs on every creation, including after recreation, and is cancelled with the lifecycle
        // scope when the activity is destroyed.
        lifecycleScope.launch {
            loadShopUseCase.execute(LoadShopParams())
        }
    }

    override fun onDestroy() {
        // Setting the adapter to null detaches the concatenated adapter from the RecyclerView
        // before the base teardown runs.
        binding.includedExperiencesLayout.experiencesList.adapter = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the same nested layout that intent() builds, so the fallback in onCreate can read
        // it back after recreation.
        outState.putBundle(PRODUCT, Bundle().apply { putParcelable(PRODUCT, ProductDTO.fromProduct(product)) })
        super.onSaveInstanceState(outState)
    }

    override val rootView: View by lazy {
        binding.root
    }

    fun trackingParams(): TrackingParams {
        return trackingParams
    }

    /**
     * Inflated on first access. binding, rootView and toolbar all go through this single instance.
     */
    private val bindingLazy: Lazy<IncludedExperiencesBinding> = lazy {
        IncludedExperiencesBinding.inflate(layoutInflater)
    }

    override val toolbar: MaterialToolbar
        get() = toolbarLazy.value

    override fun onNavigationClick() {
        onBackPressed()
    }

    protected val binding: IncludedExperiencesBinding get() = bindingLazy.value

    override fun render(state: IncludedExperiencesState) {
        when (state) {
            is IncludedExperiencesState.Initial -> Unit
            is IncludedExperiencesState.Ready -> onReady()
            is IncludedExperiencesState.TotalGiftBoxes -> showTotalGiftBoxes(state.count)
            is IncludedExperiencesState.ProductUpdated -> onProductUpdated(state.product)
            IncludedExperiencesState.NoPaymentMethod -> showNoPaymentMethod()
            IncludedExperiencesState.Error -> showError()
            IncludedExperiencesState.PriceLabel -> showPriceLabelState()
            is IncludedExperiencesState.BuyNow -> showBuyNowState()
        }
    }

    private fun configureLayoutManager() {
        binding.includedExperiencesLayout.run {
            // The grid has two spans, so a cell takes either half the row or the full row.
            val mLayoutManager = GridLayoutManager(this@IncludedExperiencesActivity, 2)
            val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Example: with a header reporting 1 item, grid position 0 gives itemPosition
                    // -1 and takes a full row. Position 1 maps to page item 0. The position just
                    // after the last page item gives itemPosition equal to adapter.itemCount,
                    // which is the footer and also takes a full row.
                    val itemPosition = position - (headerAdapter?.itemCount ?: 0)
                    // The header and the load-state footer take both columns
                    if (itemPosition !in 0 until adapter.itemCount) return 2
                    val type = adapter.getItemViewType(itemPosition)
                    // These view types take both columns
                    return if (type == 111 || type == 333) 2 else 1
                }
            }
            mLayoutManager.spanSizeLookup = spanSizeLookup
            experiencesList.layoutManager = mLayoutManager
        }
    }

    fun screen(): AnalyticsScreen {
        return screen
    }

    override fun getTitleRes(): Int {
        return titleRes
    }

    override val viewModel: IncludedExperiencesViewModel by viewModel()

    private val titleRes = StringResources.included_experiences_page_title

    private val toolbarLazy = lazy {
        binding.appBar.toolbar
    }

    private val screen = AnalyticsScreen.SHOP_INCLUDED_EXPERIENCES

    /**
     * Properties initialize in declaration order, so this must stay below screen or it would read
     * screen before it is set.
     */
    private val trackingParams: TrackingParams = TrackingParams(screen = screen)

    private fun showBuyNowState() {
        productTracker.track(product)
        binding.includedExperiencesLayout.bottomBar.apply {
            showBuyNow()
            enableButtons()
        }
    }

    private fun showError() {
        binding.includedExperiencesLayout.bottomBar.showBuyNow()
        showWarning(
            title = StringResources.error_title,
            description = StringResources.GE001,
            showRetryButton = true,
            actionText = StringResources.ok,
        )
    }

    private fun showNoPaymentMethod() {
        binding.includedExperiencesLayout.bottomBar.apply {
            // The buttons stay disabled until a BuyNow or ProductUpdated state, or another
            // configureBottomBar call, enables them.
            disableButtons()
        }
        showWarning(
            title = StringResources.no_payment_method_configured_title,
            description = StringResources.no_payment_method_configured,
            showRetryButton = true,
            actionText = StringResources.ok,
        )
    }

    private fun onProductUpdated(product: Product) {
        // Tracks the product carried by the state. The product field, which the bottom bar and
        // saved state use, is left unchanged.
        productTracker.track(product)
        binding.includedExperiencesLayout.bottomBar.apply {
            showBuyNow()
            enableButtons()
        }
    }

    /**
     * The adapters and the bottom bar are built before the shimmer appears, and showLoading also
     * hides the list layout. The shimmer stays until TotalGiftBoxes or an append error replaces
     * it.
     */
    private fun onReady() {
        prepareView()
        showLoading()
    }

    /**
     * Declared inner so it can read the activity's headerAdapter. Its own adapter parameter
     * shadows the activity's field.
     */
    inner class ExperiencesItemDecoration(
        private val adapter: ExperiencesAdapter,
        private val space: Int = 4,
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            // Every cell, including the header and footer, gets a bottom gap of space pixels,
            // which is 4 by default.
            outRect.bottom = space
            // getChildAdapterPosition returns -1 for a view with no position. After the
            // subtraction that value falls outside the range, so no right gap is added.
            val position = parent.getChildAdapterPosition(view) - (headerAdapter?.itemCount ?: 0)
            if (position in 0 until adapter.itemCount && adapter.getItemViewType(position) == 222) {
                outRect.right = space
            }
        }
    }

    private fun configureBottomBar() {
        binding.includedExperiencesLayout.bottomBar.apply {
            // Fills in the price from the current product and the app currency, then resets the
            // bar to buy-now with its buttons enabled. The price button's action asks the view
            // model to check the balance for this product.
            setPrice(product, appConfig.currency)
            showBuyNow()
            enableButtons()
            showPriceButton(2000L, false) {
                viewModel.checkUserBalanceForBuy(product)
            }
        }
    }

    /** Tells the user [description] under [title]; [actionText] closes it. */
    private fun showWarning(title: Int, description: Int, showRetryButton: Boolean, actionText: Int) {
        // setCancelable receives showRetryButton, so when it is true, as both callers pass, back
        // or an outside tap also closes the dialog. The null listener means the action button only
        // dismisses it.
        AlertDialog.Builder(this).setTitle(title).setMessage(description).setCancelable(showRetryButton)
            .setPositiveButton(actionText, null).show()
    }
}
