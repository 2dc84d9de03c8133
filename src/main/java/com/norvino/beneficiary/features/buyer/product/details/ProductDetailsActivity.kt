/*
 * Drives the product details screen: renderState receives each ProductDetailsState and maps it
 * onto the inflated views. User actions go to the view model in lifecycleScope coroutines
 * (purchase, wish-list toggle, retry) or to the injected experiences navigator. A loaded product
 * flows through bindProduct, which swaps the shimmer for content and then fills, in turn, the
 * header pager, bottom bar, description and bullet lists, title and info block, and the
 * people/validity row. The cart store is written when a product is added to the cart or a checkout
 * completes. onCreate wires listeners and starts the wish-list and product loads, and onDestroy
 * detaches the list adapters.
 */
package com.norvino.beneficiary.features.buyer.product.details

import analytics.AnalyticsTracker
import analyticsevents.LoadShop
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import checkout.CheckoutResult
import com.norvino.beneficiary.common_ui.base.BaseStateViewBindingActivity
import android.content.Context
import android.content.Intent
import com.norvino.beneficiary.core.ui.components.rating.RatingView
import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.setVisible
import com.norvino.beneficiary.core.utils.show
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import formatting.toDisplayDate
import kotlinx.coroutines.launch
import listdecorations.setItemDecoration
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import productactions.CartStore
import productactions.ExperiencesNavigator
import productbinding.ActivityProductDetailsBinding
import productinfo.bindInfo
import productlists.BulletListAdapter
import productlists.BulletListType
import productlists.HeaderImageAdapter
import productlists.SpaceItemDecoration
import model.Product
import model.VoucherValidity
import com.norvino.smartboxbeneficiary.R
import screens.ScreenType
import tracking.ScreenTrackingInfo
import viewbinders.disableActions
import viewbinders.enableActions
import viewbinders.hideActions
import viewbinders.setOnActionClickListener
import viewbinders.setPrimaryLabel
import viewbinders.setProduct
import viewbinders.setSecondaryLabel
import viewbinders.showActions
import kotlin.math.abs

/**
 * Screen for one product, whose id arrives through the Intent built by the companion intent
 * function.
 */
class ProductDetailsActivity :
    BaseStateViewBindingActivity<ActivityProductDetailsBinding, ProductDetailsViewModel, ProductDetailsState>() {
    // region Variables
    override val viewModel: ProductDetailsViewModel by viewModel {
        // The whole extras bundle is passed to the view model, so the PRODUCT_ID extra set by the
        // companion intent function reaches it there.
        parametersOf(intent.extras)
    }

    /**
     * Inflated on first access; rootView reads binding.root, so both refer to one view tree and
     * every binder in this class works on that tree.
     */
    protected val binding: ActivityProductDetailsBinding by lazy {
        ActivityProductDetailsBinding.inflate(layoutInflater)
    }
    override val rootView: View by lazy {
        binding.root
    }

    /**
     * Resolved lazily by Koin on first use rather than when the activity is constructed.
     */
    private val cartStore: CartStore by inject()
    private val experiencesNavigator: ExperiencesNavigator by inject()

    /**
     * The two bullet-list adapters exist only after a product with a matching non-empty list is
     * bound. Their See more listeners are attached in that same branch, so the listeners never
     * read them unassigned.
     */
    private lateinit var headerAdapter: HeaderImageAdapter
    private lateinit var whatsIncludedAdapter: BulletListAdapter
    private lateinit var whatNeedToKnowAdapter: BulletListAdapter

    // Analytics Properties
    override val screenType: ScreenType = ScreenType.SHOP_ACTIVITY_DETAIL
    /**
     * Built from screenType during construction, so screenType must stay declared above this
     * property; otherwise it would still be null when read here.
     */
    override val analyticsScreen: ScreenTrackingInfo = ScreenTrackingInfo(screenType)

    // endregion
    override fun renderState(state: ProductDetailsState) {
        // Every branch only touches views, dialogs or the cart store; Idle leaves the screen as it
        // is.
        when (state) {
            is ProductDetailsState.Idle -> {
            }

            is ProductDetailsState.Loading -> {
                // hideLoading shows and starts the shimmer while hiding the empty state and the
                // product views, so the placeholder is what the user sees in this state.
                hideLoading()
            }

            is ProductDetailsState.LoadFailed -> {
                showEmptyState()
            }

            is ProductDetailsState.ProductLoaded -> {
                // bindProduct first calls showLoading, which stops the shimmer and reveals the
                // content before the sections are filled.
                bindProduct(state.product)
            }

            is ProductDetailsState.WishListStatus -> {
                setWishListActivated(state.isInWishList)
            }

            is ProductDetailsState.AddedToCart -> {
                // The product is rebound first, then added to the cart store, and the bottom-bar
                // actions are shown and enabled.
                bindProduct(state.product)
                showProductInBottomBar(state.product)
            }

            is ProductDetailsState.NoPaymentMethod -> {
                showNoPaymentMethodDialog()
            }

            is ProductDetailsState.CheckoutStarted -> {
                // Only hides the bottom-bar actions; CheckoutFailed shows them again through
                // showError, and CheckoutCompleted does so through bindPaymentInfo.
                hideBottomBar()
            }

            is ProductDetailsState.CheckoutFailed -> {
                showError()
            }

            is ProductDetailsState.CheckoutCompleted -> {
                // Rebinding resets the bottom bar through setBottomBarInfo before bindPaymentInfo
                // stores the first checked-out product.
                bindProduct(state.product)
                bindPaymentInfo(state.result)
            }
        }
    }

    private fun showNoPaymentMethodDialog() {
        showDialog(
            titleRes = R.string.no_payment_method_configured_title,
            messageRes = R.string.no_payment_method_configured,
            cancelable = true,
            positiveButtonRes = R.string.ok,
        )
    }

    private fun bindPaymentInfo(result: CheckoutResult) {
        // Expects at least one product in the result; first() throws NoSuchElementException on an
        // empty list.
        cartStore.add(result.products.first())
        binding.bottomBar.showActions()
    }

    private fun setBottomBarInfo(product: Product) {
        // Actions are disabled and hidden first, then shown and enabled inside a lifecycleScope
        // coroutine, which is cancelled if the lifecycle ends before it runs.
        binding.bottomBar.setProduct(product, appSettings.displayConfig)
        binding.bottomBar.disableActions()
        binding.bottomBar.hideActions()

        lifecycleScope.launch {
            binding.bottomBar.showActions()
            binding.bottomBar.enableActions()
        }
        // Each rebind installs a fresh click listener. A click launches purchaseProduct in
        // lifecycleScope, and the resulting checkout states come back through renderState.
        binding.bottomBar.setOnActionClickListener(2000L, true) {
            lifecycleScope.launch {
                viewModel.purchaseProduct()
            }
        }
    }

    private fun setDescriptionVisible(visible: Boolean) {
        binding.productDescription.setVisible(visible)
    }

    private fun setProductInfoVisible(visible: Boolean) {
        // Shared by showLoading, hideLoading and showEmptyState so that the bottom bar, toolbar
        // and content switch together.
        binding.bottomBar.root.setVisible(visible)
        binding.toolbar.setVisible(visible)
        binding.productContent.setVisible(visible)
    }

    private fun setWhatNeedToKnowVisible(visible: Boolean) {
        binding.whatNeedToKnow.setVisible(visible)
        binding.whatNeedToKnowTitle.setVisible(visible)
        binding.whatNeedToKnowSeeMore.setVisible(visible)
    }

    private fun setWhatsIncludedVisible(visible: Boolean) {
        binding.whatsIncluded.setVisible(visible)
        binding.whatsIncludedTitle.setVisible(visible)
        binding.whatsIncludedSeeMore.setVisible(visible)
    }

    private fun showError() {
        showDialog(
            titleRes = R.string.error_title,
            messageRes = R.string.GE001,
            cancelable = true,
            positiveButtonRes = R.string.ok,
        )
        // Brings back the actions that CheckoutStarted hid, so the purchase can be tried again
        // after the dialog.
        binding.bottomBar.showActions()
        binding.bottomBar.enableActions()
    }

    private fun bindDescriptionAndLists(product: Product) {
        // True when a description exists or either list is non-empty; in the else branch only the
        // description view is hidden.
        if (hasProductDescription(product)) {
            binding.productDescription.show()
            // A null, empty or whitespace-only description hides the view; for example "   " fails
            // isNotBlank. Otherwise the HTML is rendered in compact mode.
            product.description?.let { description ->
                if (description.isNotEmpty() && description.isNotBlank()) {
                    binding.productDescription.text =
                        HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    setDescriptionVisible(true)
                } else {
                    setDescriptionVisible(false)
                }
            } ?: kotlin.run {
                setDescriptionVisible(false)
            }

            // A null or empty list hides the list, its title and its See more button together;
            // otherwise a new adapter replaces any earlier one and the label is reset to See more.
            product.whatsIncluded?.let { whatsIncluded ->
                if (whatsIncluded.isNotEmpty()) {
                    setWhatsIncludedVisible(true)
                    whatsIncludedAdapter = BulletListAdapter(
                        itemList = whatsIncluded,
                        type = BulletListType.WHATS_INCLUDED,
                        iconRes = R.drawable.ic_included,
                        maxItems = 3,
                    )
                    binding.whatsIncluded.adapter = whatsIncludedAdapter
                    binding.whatsIncludedSeeMore.text = getString(R.string.see_more)
                    binding.whatsIncluded.setItemDecoration(SpaceItemDecoration(10))
                    // only show see more if more than 3 items
                    binding.whatsIncludedSeeMore.setVisible(whatsIncluded.size > 3)
                    // The label follows the Boolean that toggleExpanded returns: true switches it
                    // to See less, false back to See more. With 5 items the button is visible;
                    // with exactly 3 it is hidden, because 3 is not above 3.
                    binding.whatsIncludedSeeMore.setOnClickListener {
                        if (whatsIncludedAdapter.toggleExpanded()) {
                            binding.whatsIncludedSeeMore.text = getString(R.string.see_less)
                        } else {
                            binding.whatsIncludedSeeMore.text = getString(R.string.see_more)
                        }
                    }
                } else {
                    setWhatsIncludedVisible(false)
                }
            } ?: run { setWhatsIncludedVisible(false) }

            // Same flow as the included list, with its own adapter, icon and list type.
            product.whatNeedToKnow?.let { whatNeedToKnow ->
                if (whatNeedToKnow.isNotEmpty()) {
                    setWhatNeedToKnowVisible(true)
                    whatNeedToKnowAdapter = BulletListAdapter(
                        itemList = whatNeedToKnow,
                        type = BulletListType.WHAT_NEED_TO_KNOW,
                        iconRes = R.drawable.ic_bullet,
                        maxItems = 3,
                    )
                    binding.whatNeedToKnow.adapter = whatNeedToKnowAdapter
                    binding.whatNeedToKnowSeeMore.text = getString(R.string.see_more)
                    binding.whatNeedToKnow.setItemDecoration(SpaceItemDecoration(10))
                    // only show see more if more than 3 items.
                    binding.whatNeedToKnowSeeMore.setVisible(whatNeedToKnow.size > 3)
                    binding.whatNeedToKnowSeeMore.setOnClickListener {
                        if (whatNeedToKnowAdapter.toggleExpanded()) {
                            binding.whatNeedToKnowSeeMore.text = getString(R.string.see_less)
                        } else {
                            binding.whatNeedToKnowSeeMore.text = getString(R.string.see_more)
                        }
                    }
                } else {
                    setWhatNeedToKnowVisible(false)
                }
            } ?: run { setWhatNeedToKnowVisible(false) }
        } else {
            // Reached only when the description is null and both lists are null or empty.
            binding.productDescription.hide()
        }
    }

    /**
     * Hides and stops the shimmer, hides the empty state, then shows the bottom bar, toolbar and
     * content; every bindProduct starts here.
     */
    private fun showLoading() {
        binding.emptyState.hide()
        binding.loadingShimmer.root.hide()
        binding.loadingShimmer.root.stopShimmer()
        setProductInfoVisible(true)
    }

    /**
     * Retry reloads through the view model in lifecycleScope, and the resulting state comes back
     * through renderState.
     */
    private fun showEmptyState() {
        binding.emptyState.show()
        binding.emptyState.showState(actionLabel = R.string.retry, onActionLaunch = {
            lifecycleScope.launch {
                viewModel.reloadProduct()
            }
        })
        binding.loadingShimmer.root.hide()
        binding.loadingShimmer.root.stopShimmer()
        setProductInfoVisible(false)
        // The toolbar is shown again after setProductInfoVisible(false) hid it, so its navigation
        // button, which calls finish, stays reachable on the error screen.
        binding.toolbar.setVisible(true)
    }

    /**
     * A null image list leaves the pager and indicator as they were.
     */
    private fun bindHeaderImages(product: Product) {
        val imageUrls = product.imageUrls
        if (imageUrls != null) {
            headerAdapter = HeaderImageAdapter(
                imageUrls,
            )
            binding.headerPager.adapter = headerAdapter

            binding.headerIndicator.setViewPager(binding.headerPager)
            // The page indicator appears only with more than one image; for example, one URL hides
            // it and two show it.
            binding.headerIndicator.setVisible(imageUrls.size > 1)
        }
    }

    /**
     * Shows and starts the shimmer, then hides the empty state and product views; renderState
     * calls it for the Loading state.
     */
    private fun hideLoading() {
        binding.loadingShimmer.root.show()
        binding.loadingShimmer.root.startShimmer()
        binding.emptyState.hide()
        setProductInfoVisible(false)
    }

    /**
     * The row is shown when hasPeopleInfo passes, and each label that cannot be filled hides
     * itself together with the shared divider.
     */
    private fun bindPeopleInfo(product: Product) {
        // Check if we should display the people info section
        if (hasPeopleInfo(product)) {
            binding.peopleInfo.show()

            // Bind people count
            product.personCount?.let { personCount ->
                // Check if it's singular or plural based on the count
                val isSingular = personCount.trim() == "1"
                // A trimmed value of "1", such as " 1 ", picks the singular string, while "2" or
                // "01" picks the plural. Either way the count text goes into the personCount
                // placeholder.
                val peopleCountText = if (isSingular) {
                    getString(R.string.person_count_label_singular)
                        .replacePlaceholder("personCount", personCount)
                } else {
                    getString(R.string.person_count_label_plural)
                        .replacePlaceholder("personCount", personCount)
                }
                binding.peopleValidity.setPrimaryLabel(R.drawable.ic_num_people, peopleCountText)
            } ?: kotlin.run {
                // A null personCount hides the primary label and the divider, leaving only the
                // secondary label.
                binding.peopleValidity.labelPrimary.hide()
                binding.peopleValidity.divider.hide()
            }

            // Bind voucher validity
            product.voucherValidity?.let { voucherValidity ->
                val validityText = when (voucherValidity.type) {
                    // The duration number goes into the voucherValidity placeholder through
                    // toString.
                    VoucherValidity.Type.DURATION -> {
                        getString(R.string.voucher_validity_months_plural)
                            .replacePlaceholder("voucherValidity", voucherValidity.duration.toString())
                    }

                    VoucherValidity.Type.DATE -> {
                        // A null date, or a null result from toDisplayDate, makes validityText
                        // null, which the branch below turns into hiding the secondary label and
                        // divider.
                        val formattedDate = voucherValidity.date?.toDisplayDate()
                        formattedDate?.let {
                            getString(R.string.voucher_validity_date)
                                .replacePlaceholder("voucherValidityDate", it)
                        }
                    }

                    VoucherValidity.Type.UNLIMITED -> {
                        getString(R.string.voucher_validity_unlimited)
                    }
                }
                // Only the DATE case can yield null here; DURATION and UNLIMITED always produce
                // text.
                validityText?.let {
                    binding.peopleValidity.setSecondaryLabel(R.drawable.ic_hourglass_validity, it)
                } ?: kotlin.run {
                    binding.peopleValidity.labelSecondary.hide()
                    binding.peopleValidity.divider.hide()
                }
            } ?: kotlin.run {
                binding.peopleValidity.labelSecondary.hide()
                binding.peopleValidity.divider.hide()
            }

            // Setup click listeners
            binding.experiences.setOnClickListener {
                // Both listeners are set for every product that reaches this branch, whatever its
                // experience type.
                openExperiencesList(product)
            }
            binding.locations.setOnClickListener {
                setupPeopleInfoAction()
            }

            // Bind location or activity info based on the experience type
            when (product.experienceType) {
                // SESL shows the activity name on the locations button, SEML shows the location
                // count alone, and MEML shows the count plus the experiences button. Any other
                // type, including null, leaves both buttons untouched.
                Product.ExperienceType.SESL -> {
                    bindActivityButton(product)
                }

                Product.ExperienceType.SEML -> {
                    bindExperiencesOnly(product)
                }

                Product.ExperienceType.MEML -> {
                    bindLocationsButton(product)
                }

                else -> {}
            }
        } else {
            binding.peopleInfo.hide()
        }
    }

    /**
     * Without locationsCount both buttons are hidden.
     */
    private fun bindLocationsButton(product: Product) {
        product.locationsCount?.let { locationCount ->
            binding.locations.show()
            binding.locations.text = getString(R.string.locations_count_label)
                .replacePlaceholder("locationsCount", locationCount.toString())
            binding.experiences.show()
        } ?: kotlin.run {
            binding.locations.hide()
            binding.experiences.hide()
        }
    }

    private fun bindProductInfo(product: Product) {
        binding.productTitle.text = product.title
        binding.productInfo.bindInfo(product, appSettings.displayConfig)
    }

    /**
     * Runs for ProductLoaded, AddedToCart and CheckoutCompleted, so every rebind recreates
     * adapters and reinstalls the click listeners.
     */
    private fun bindProduct(product: Product) {
        showLoading()
        bindHeaderImages(product)
        setBottomBarInfo(product)
        bindDescriptionAndLists(product)
        bindProductInfo(product)
        bindPeopleInfo(product)
    }

    /**
     * Like bindLocationsButton, except that the experiences button stays hidden even when a count
     * is present.
     */
    private fun bindExperiencesOnly(product: Product) {
        product.locationsCount?.let { locationCount ->
            binding.locations.show()
            binding.locations.text = getString(R.string.locations_count_label)
                .replacePlaceholder("locationsCount", locationCount.toString())
            binding.experiences.hide()
        } ?: kotlin.run {
            binding.locations.hide()
            binding.experiences.hide()
        }
    }

    /**
     * The activity name replaces the locations label text, and a null name hides both buttons.
     */
    private fun bindActivityButton(product: Product) {
        product.activityName?.let { activityName ->
            binding.locations.show()
            binding.locations.text = activityName
            binding.experiences.hide()
        } ?: kotlin.run {
            binding.locations.hide()
            binding.experiences.hide()
        }
    }

    private fun setupPeopleInfoAction() {
    }

    private fun hideBottomBar() {
        binding.bottomBar.hideActions()
    }

    private fun toggleProductWishList() {
        lifecycleScope.launch {
            viewModel.toggleWishList()
        }
    }

    /**
     * Only reflects the state; the value comes from the view model as WishListStatus.
     */
    private fun setWishListActivated(whishListActivated: Boolean) {
        binding.wishListIcon.isActivated = whishListActivated
    }

    /**
     * Any Throwable from the navigator is caught and logged with the product, then shown as a
     * dialog, so the screen stays open.
     */
    private fun openExperiencesList(product: Product) {
        try {
            experiencesNavigator.open(product)
        } catch (e: Throwable) {
            logger.error("ProductDetailsActivity", "Error when open Experiences List for: $product", e)
            showDialog(
                titleRes = R.string.app_name,
                messageRes = R.string.GE002,
            )
        }
    }

    /**
     * Adds the product to the cart store and shows and enables the bottom-bar actions.
     */
    private fun showProductInBottomBar(product: Product) {
        cartStore.add(product)
        binding.bottomBar.showActions()
        binding.bottomBar.enableActions()
    }

    /**
     * Listeners are set up first, then the wish-list icon and its status, then the product load;
     * the two loads each run in their own lifecycleScope coroutine.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupListeners()
        setupWishList()
        checkWishListStatus()
        // load or retrieve product details
        lifecycleScope.launch {
            viewModel.loadProduct()
        }
        binding.productDescription.setAnimation {
            TransitionManager.beginDelayedTransition(binding.root)
        }
        // The rating view in the info block is configured once here: read-only, with the rating
        // count shown and the rating text hidden.
        binding.productInfo.ratingView.configure(
            ratingSize = RatingView.Size.Medium,
            isReadOnly = true,
            showRatingText = false,
            showRatingCount = true,
        )
    }

    /**
     * Only the views drop their adapters; the lateinit adapter fields stay assigned.
     */
    override fun onDestroy() {
        // Clear adapters to avoid leaks
        binding.headerPager.adapter = null
        binding.whatsIncluded.adapter = null
        binding.whatNeedToKnow.adapter = null
        super.onDestroy()
    }

    /**
     * LoadShop is tracked on every resume, so returning to this screen records it again.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            analyticsTracker.track(LoadShop())
        }
    }

    /**
     * Builds the launch Intent, storing the product id under ProductDetailsViewModel.PRODUCT_ID.
     */
    companion object {
        /** The details of the product [productId]. */
        fun intent(context: Context, productId: String): Intent =
            Intent(context, ProductDetailsActivity::class.java).putExtra(ProductDetailsViewModel.PRODUCT_ID, productId)
    }

    private fun setupListeners() {
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        // The alpha scales with the offset. With range 300, an offset of -150 gives alpha 127 and
        // -300 gives 255. A zero scroll range gives alpha 0.
        binding.appBar.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            // Calculate the alpha based on the offset
            // The offset range goes from 0 (fully expanded) to -appBarLayout.getTotalScrollRange() (fully collapsed)
            val range = appBarLayout.totalScrollRange
            // The division is done in Float so partial offsets keep their fraction; for example,
            // -100 of 300 gives 0.333 × 255, which truncates to 84.
            val alpha = if (range == 0) 0 else (abs(verticalOffset.toFloat() / range) * 255).toInt()
            binding.toolbar.setBackgroundColor(Color.argb(alpha, 255, 255, 255))
            // Only full collapse turns the app bar white; -299 of 300 gives 254, so the app
            // background colour stays.
            if (alpha == 255) {
                // Collapsed state
                binding.appBar.setBackgroundColor(Color.WHITE)
            } else {
                // Expanded state
                binding.appBar.setBackgroundColor(ContextCompat.getColor(this, R.color.app_background))
            }
        }
    }

    /**
     * Outside those conditions this code neither shows the icon nor sets its click listener.
     */
    private fun setupWishList() {
        // Show wishlist button only when the wishlist is available
        if (viewModel.isLoggedIn() && !viewModel.isPreviewMode()) {
            binding.wishListIcon.show()
            binding.wishListIcon.setOnClickListener {
                toggleProductWishList()
            }
        }
    }

    /**
     * Requires only a login, so in preview mode the status can still load and set the icon's
     * activated flag even though setupWishList did not show the icon.
     */
    private fun checkWishListStatus() {
        if (viewModel.isLoggedIn()) {
            lifecycleScope.launch {
                viewModel.loadWishListStatus()
            }
        }
    }

    private fun hasProductDescription(product: Product): Boolean {
        return product.description != null ||
            !product.whatNeedToKnow.isNullOrEmpty() ||
            !product.whatsIncluded.isNullOrEmpty()
    }

    /**
     * && binds tighter than ||, so personCount counts only when it is non-null and not exactly
     * "0", while any of the other fields is enough on its own. For example, personCount "0" with
     * every other field null gives false.
     */
    private fun hasPeopleInfo(product: Product): Boolean {
        return product.personCount != null && product.personCount != "0" ||
            product.voucherValidity != null ||
            product.experienceType != null ||
            product.locationsCount != null ||
            !product.activityName.isNullOrEmpty()
    }
}
