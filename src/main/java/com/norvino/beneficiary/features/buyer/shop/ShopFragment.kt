/*
 * Renders the buyer shop home screen from the ShopState the view model emits: a loading shimmer,
 * an error view with retry, or content. render routes each state, and on content
 * bindPromoCodeState hands each section to its own bind method, which shows or hides that section
 * depending on whether its data is null or empty. Two AppBarLayout offset listeners are kept in
 * fields so each content render can replace them: one switches full screen through the hosting
 * activity and fades the banner text, the other allows swipe-to-refresh only when the bar is fully
 * expanded. Swipe refresh and error retry both reload the ribbon banner and call
 * viewModel.refresh.
 */
package com.norvino.beneficiary.features.buyer.shop

import android.content.ClipData
import android.content.ClipboardManager
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.norvino.beneficiary.core.lifecycle.fragment.StatefulFragment
import com.norvino.beneficiary.core.utils.ImageLoader
import com.norvino.beneficiary.core.utils.bindBannerImageSize
import com.norvino.beneficiary.core.utils.fromHtml
import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.setOnClick as onClickWithLifecycle
import com.norvino.beneficiary.core.utils.setOnClick as setSafeClickListener
import com.norvino.beneficiary.core.utils.setVisible
import com.norvino.beneficiary.core.utils.show
import com.norvino.beneficiary.core.utils.withActivity
import com.norvino.beneficiary.features.buyer.banners.RibbonBannerFragment
import adapters.setupAdapter
import analytics.Screen
import catalog.CategoryFilterLauncher
import catalog.ShopRefresher
import categories.CategoriesAdapter
import categories.CategorySpacingDecoration
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder as injectPlaceholder
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders as injectPlaceholders
import app.checkout.LocaleProvider as LanguageManager
import content.SellingPoint
import databinding.ShopBinding
import listdecorations.setItemDecoration as applyDecoration
import app.dialog.DialogFactory
import com.norvino.smartboxbeneficiary.R.dimen as SdpDimens
import events.ShopLoadFailedEvent
import events.ShopLoadedEvent
import navigation.BannerNavigator
import catalog.CatalogRouter
import navigation.ProductNavigator
import navigation.ShopNavigator
import model.Product
import com.norvino.smartboxbeneficiary.R.drawable as DrawableResources
import com.norvino.smartboxbeneficiary.R.string as StringResources
import shopmodel.BannerText
import shopmodel.PromoCode
import shopmodel.ShopBanner
import shopmodel.ShopCategories
import shopmodel.ShopCategory
import shopmodel.ShopVignettes
import ui.FullScreenManager
import usecase.LoadShopUseCase
import vignettes.VignetteListener
import vignettes.VignetteSpacingDecoration
import vignettes.VignettesAdapter
import kotlinx.coroutines.launch
import kotlin.math.abs
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShopFragment : StatefulFragment<ShopBinding, ShopViewModel, ShopState>() {

    private val shopViewModel: ShopViewModel by viewModel()

    /**
     * Returns the same Koin view model instance as shopViewModel, so the base class and this
     * fragment act on one object.
     */
    override val viewModel: ShopViewModel
        get() = shopViewModel

    private val vignetteService: LanguageManager by inject()
    private val shopNavigator: ShopNavigator by inject()
    private val productNavigator: ProductNavigator by inject()
    private val catalogRouter: CatalogRouter by inject()
    private val shopRefresher: ShopRefresher by inject()
    private val bannerNavigator: BannerNavigator by inject()
    private val logger: Logger by inject()
    private val errorDialogFactory: DialogFactory by inject()
    private val loadShopUseCase: LoadShopUseCase by inject()

    private val categoriesAdapter: CategoriesAdapter by lazy {
        CategoriesAdapter(::shopCategoryClick)
    }

    /**
     * Built when the fragment instance is constructed, so the inject() delegate for
     * vignetteService resolves at that point and the locale is read once, for the life of this
     * fragment instance.
     */
    private val vignettesAdapter = VignettesAdapter(
        VignetteListener(::onProductClick, ::onProductFavouriteClick),
        vignetteService.currentLocale()
    )

    /**
     * Last value passed to the full-screen manager, so setImmersive can skip calls that would not
     * change anything.
     */
    private var immersiveMode = false

    /**
     * Kept so the previous listener can be removed before a new one is added; otherwise each
     * content render would stack another listener.
     */
    private var appBarOffsetListener: AppBarLayout.OnOffsetChangedListener? = null

    private var appBarRefreshListener: AppBarLayout.OnOffsetChangedListener? = null

    /**
     * Looked up from the container view on every access rather than cached.
     */
    private val ribbonBanner: RibbonBannerFragment
        get() = binding.shopLayout.ribbonBanner.getFragment()

    /**
     * Requires the hosting activity to implement FullScreenManager; the cast throws otherwise.
     */
    private val fullScreenManager get() = activity as FullScreenManager

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        ShopBinding.inflate(inflater, container, false)

    /**
     * Content and Error both clear the loading UI before drawing, and each reports an event
     * through loadShopUseCase inside lifecycleScope, so the report is cancelled with the
     * fragment's lifecycle. Loading only shows the loading UI.
     */
    override fun render(state: ShopState) {
        when (state) {
            is ShopState.Content -> {
                hideLoadingState()
                bindPromoCodeState(state)

                lifecycleScope.launch {
                    loadShopUseCase.execute(ShopLoadedEvent())
                }
            }
            is ShopState.Error -> {
                hideLoadingState()
                showErrorState()

                lifecycleScope.launch {
                    loadShopUseCase.execute(ShopLoadFailedEvent())
                }
            }
            is ShopState.Loading -> showLoadingState()
        }
    }

    /**
     * The screen name is dispatched on every start, including a return from the background. attach
     * here is paired with detach in onStop.
     */
    override fun onStart() {
        super.onStart()
        lifecycleScope.launch {
            shopViewModel.analytics.dispatchName(Screen.SHOP_HOME.analyticsDesignation)
        }
        fullScreenManager.attach()
    }

    override fun onStop() {
        super.onStop()
        fullScreenManager.detach()
    }

    /**
     * Lists get their layout managers and adapters here, before any render binds items into them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCategoriesList()
        setupVignettesList()
        setupSwipeRefresh()
        setupBannerButton()
    }

    /**
     * Runs on every app bar movement. The screen goes immersive once the scrolled distance reaches
     * the bar height minus the scrim trigger height. For example, with a height of 600 and a
     * trigger of 200, |offset| 400 or more is immersive and anything less is not.
     */
    private fun setupAppBarOffsetListener() {
        appBarOffsetListener?.let { binding.appBar.removeOnOffsetChangedListener(it) }
        appBarOffsetListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val absVerticalOffset = abs(verticalOffset)
            if (absVerticalOffset >= binding.appBar.height - binding.collapsingToolbar.scrimVisibleHeightTrigger) {
                setImmersive(true)
            } else {
                setImmersive(false)
            }
            updateBannerAlpha(verticalOffset, appBarLayout.totalScrollRange)
        }.also { binding.appBar.addOnOffsetChangedListener(it) }
    }

    /**
     * Example with totalScrollRange 1000: start is 400 and end is 600. An offset of -500 gives a
     * clamped value of 500, normalized 0.5 and alpha 0.5. Any |offset| of 400 or less gives alpha
     * 1, and 600 or more gives alpha 0.
     */
    private fun updateBannerAlpha(verticalOffset: Int, totalScrollRange: Int) {
        val rawProgress = abs(verticalOffset).toFloat()

        // Banner content fades out while the offset moves from 40% to 60% of the scroll range
        val start = totalScrollRange - 0.6f * totalScrollRange
        val end = totalScrollRange - 0.4f * totalScrollRange

        val clamped = rawProgress.coerceIn(start..end)
        val normalized = (clamped - start) / (end - start)
        val alpha = 1f - normalized

        // Only views that are currently visible are faded; hidden views keep their alpha.
        if (binding.shopBanner.shopBannerTitle.isVisible) {
            binding.shopBanner.shopBannerTitle.alpha = alpha
        }
        if (binding.shopBanner.shopBannerSubtitle.isVisible) {
            binding.shopBanner.shopBannerSubtitle.alpha = alpha
        }
        if (binding.shopBanner.shopPromoCode.isVisible) {
            binding.shopBanner.shopPromoCode.alpha = alpha
        }
        if (binding.shopBanner.shopButtonBanner.isVisible) {
            binding.shopBanner.shopButtonBanner.alpha = alpha
        }
    }

    /**
     * An offset of 0 means the app bar is fully expanded. Refresh is enabled only then, so a
     * downward drag on a collapsed bar expands it instead of starting a refresh.
     */
    private fun setupAppBarRefreshListener() {
        appBarRefreshListener?.let { binding.appBar.removeOnOffsetChangedListener(it) }
        appBarRefreshListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            binding.swipeRefresh.isEnabled = verticalOffset == 0
        }.also { binding.appBar.addOnOffsetChangedListener(it) }
    }

    /**
     * Opened from the search bar click set up in bindSearchBar.
     */
    private fun refreshShop() {
        shopRefresher.open()
    }

    /**
     * Replaces the content with the empty-state view. Its retry action does the same as a swipe
     * refresh.
     */
    private fun showErrorState() {
        binding.shopContent.hide()
        binding.emptyState.show()
        binding.emptyState.showState(
            title = getString(StringResources.error_fetch_info_title),
            message = getString(StringResources.error_fetch_info_desc),
            actionLabel = StringResources.retry,
            onActionLaunch = {
                ribbonBanner.reloadBanner()
                viewModel.refresh()
            },
        )
    }

    /**
     * Swipe refresh is disabled even when the method returns early. If the load came from a swipe,
     * that spinner is already showing, so the shimmer is not shown and the content is not hidden.
     */
    private fun showLoadingState() {
        binding.swipeRefresh.isEnabled = false
        if (binding.swipeRefresh.isRefreshing) return
        binding.shopContent.hide()
        binding.loadingShimmer.root.show()
        binding.loadingShimmer.root.startShimmer()
    }

    private fun hideLoadingState() {
        // Stops a swipe-refresh spinner if one is running, whatever started the load.
        binding.swipeRefresh.isRefreshing = false
        binding.loadingShimmer.root.stopShimmer()
        binding.loadingShimmer.root.hide()
    }

    /**
     * runCatching catches any Throwable from navigation. The failure is logged with the product
     * and shown to the user as a dialog instead of crashing.
     */
    private fun onProductClick(product: Product) {
        runCatching {
            productNavigator.openProduct(product.id)
        }.onFailure {
            logger.error("ShopFragment", "error on product click: $product", it)

            errorDialogFactory.createDialog(requireContext()) {
                setTitle(StringResources.app_name)
                setMessage(StringResources.GE002)
                setPositiveButton(StringResources.ok) { _, _ -> }
            }.show()
        }
    }

    /**
     * Runs in lifecycleScope, so the wish-list toggle is cancelled if the fragment's lifecycle
     * ends first.
     */
    private fun onProductFavouriteClick(product: Product) {
        lifecycleScope.launch {
            shopViewModel.toggleWishList(product)
        }
    }

    /**
     * Binds the whole content state. The ribbon banner listener and the refresh listener are set
     * before the sections, and bindBanner adds the offset listener only when a banner exists. The
     * banner's visible flag is isSearchFeatureEnabled.
     */
    private fun bindPromoCodeState(state: ShopState.Content) {
        binding.emptyState.hide()
        binding.shopContent.show()
        loadRibbonBanner()
        setupAppBarRefreshListener()
        bindBanner(state.navigator.banner, state.isSearchFeatureEnabled)
        bindCategories(state.navigator.categories)
        bindVignettes(state.navigator.vignettes, state.isWishListFeatureEnabled)
        bindSellingPoints(state.navigator.sellingPoints)
        bindSearchBar(
            searchVisible = state.isSearchFeatureEnabled,
            wishListVisible = state.isWishListFeatureEnabled,
            wishListActive = state.hasWishListProducts,
        )
    }

    /**
     * Runs only when withActivity supplies an activity. If the clipboard service is null, nothing
     * is copied but the toast is still shown.
     */
    private fun copyPromoCode(code: String) {
        withActivity {
            val clipboard = ContextCompat.getSystemService(
                it,
                ClipboardManager::class.java,
            )
            val clip = ClipData.newPlainText("promo_code", code)
            clipboard?.setPrimaryClip(clip)
            Toast.makeText(
                it,
                getString(StringResources.homepage_banner_promo_code_copied),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    /**
     * Offset callbacks fire continuously, so this guard makes sure setFullScreen is called only
     * when the immersive value actually changes.
     */
    private fun setImmersive(immersive: Boolean) {
        if (immersive == immersiveMode) return
        fullScreenManager.setFullScreen(immersive)
        immersiveMode = immersive
    }

    /**
     * Two-column grid, with spacing taken from a dimension resource in pixels.
     */
    private fun setupCategoriesList() {
        val list = binding.shopLayout.shopCategories.recyclerView

        list.layoutManager = GridLayoutManager(list.context, 2)
        list.setupAdapter(categoriesAdapter)
        list.applyDecoration(CategorySpacingDecoration(list.resources.getDimensionPixelSize(SdpDimens._14sdp)))
    }

    /**
     * The ribbon banner reload and the view model refresh are both triggered here; the resulting
     * state reaches render.
     */
    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            ribbonBanner.reloadBanner()
            viewModel.refresh()
        }
    }

    private fun setupVignettesList() {
        val list = binding.shopLayout.shopVignettes.recyclerView
        list.layoutManager = GridLayoutManager(list.context, 2)
        list.setupAdapter(vignettesAdapter)
        list.applyDecoration(VignetteSpacingDecoration())
        // Disables the default change animations, so rebinding items redraws them in place.
        list.itemAnimator = null
    }

    private fun setupBannerButton() {
        binding.wishListButton.setOnClickListener {
            bannerNavigator.open()
        }
    }

    /**
     * Builds a launcher from the category's link type, link id and filter fields, then launches
     * it. The callback passes the chosen name and filters to the view model. Any exception while
     * building or launching is logged and shown as a generic error dialog.
     */
    private fun shopCategoryClick(category: ShopCategory) {
        runCatching {
            CategoryFilterLauncher(catalogRouter, shopNavigator) { name, filters ->
                viewModel.onFiltersSelected(name, filters)
            }.apply {
                setLinkType(category.linkType)
                setLinkId(category.linkId)
                setFilters(
                    category.title,
                    category.filters,
                    category.sortBy,
                    category.query,
                    category.deeplink,
                )
            }.launch()
        }.onFailure {
            logger.error("ShopFragment", "shopCategoryClick", it)
            errorDialogFactory.createDialog(requireContext()) {
                setTitle(StringResources.app_name)
                setMessage(StringResources.error_unknown_message)
                setPositiveButton(StringResources.ok) { _, _ -> }
            }.show()
        }
    }

    /**
     * A null firstButton hides the button. A null borderColor clears the stroke. The click builds
     * a launcher from the banner's own link and filter fields, using the button text as the filter
     * name.
     */
    private fun bindBannerButton(banner: ShopBanner) {
        banner.firstButton?.run {
            binding.shopBanner.shopButtonBanner.text = text
            binding.shopBanner.shopButtonBanner.setTextColor(textColor)
            binding.shopBanner.shopButtonBanner.setBackgroundColor(backgroundColor)
            binding.shopBanner.shopButtonBanner.strokeColor = borderColor?.let { ColorStateList.valueOf(it) }
            binding.shopBanner.shopButtonBanner.show()
            binding.shopBanner.shopButtonBanner.setOnClickListener {
                CategoryFilterLauncher(catalogRouter, shopNavigator) { name, filters ->
                    viewModel.onFiltersSelected(name, filters)
                }.apply {
                    setLinkType(banner.linkType)
                    setLinkId(banner.linkId)
                    setFilters(
                        banner.firstButton?.text,
                        banner.filters,
                        banner.sortBy,
                        banner.query,
                        banner.deeplink,
                    )
                }.launch()
            }
        } ?: run {
            binding.shopBanner.shopButtonBanner.hide()
        }
    }

    private fun bindBannerSubtitle(bannerText: BannerText?) {
        bannerText?.run {
            // Unlike the title, the subtitle is also hidden when its text is empty, not only when
            // it is null.
            if (text.isEmpty()) {
                binding.shopBanner.shopBannerSubtitle.hide()
                return@run
            }
            binding.shopBanner.shopBannerSubtitle.text = text
            binding.shopBanner.shopBannerSubtitle.setTextColor(color)
            binding.shopBanner.shopBannerSubtitle.show()
        } ?: run {
            binding.shopBanner.shopBannerSubtitle.hide()
        }
    }

    private fun bindBannerTitle(bannerText: BannerText?) {
        // A null title hides the view. A non-null title is bound and shown.
        bannerText?.run {
            binding.shopBanner.shopBannerTitle.text = text
            binding.shopBanner.shopBannerTitle.setTextColor(color)
            binding.shopBanner.shopBannerTitle.show()
        } ?: run {
            binding.shopBanner.shopBannerTitle.hide()
        }
    }

    /**
     * The promo label string has its promo_code placeholder replaced by the code and is then
     * parsed as legacy HTML. A click copies the raw code, not the formatted label.
     */
    private fun bindPromoCode(promoCode: PromoCode?) {
        promoCode?.run {
            binding.shopBanner.shopPromoCode.text = HtmlCompat.fromHtml(
                getString(StringResources.homepage_banner_promo_code_lbl).injectPlaceholder("promo_code", code),
                HtmlCompat.FROM_HTML_MODE_LEGACY,
            )
            binding.shopBanner.shopPromoCode.setTextColor(textColor)
            binding.shopBanner.shopPromoCode.backgroundTintList = ColorStateList.valueOf(backgroundColor)
            binding.shopBanner.shopPromoCode.strokeColor = strokeColor?.let { ColorStateList.valueOf(it) }
            binding.shopBanner.shopPromoCode.show()
            binding.shopBanner.shopPromoCode.setOnClickListener {
                copyPromoCode(code)
            }
        } ?: run {
            binding.shopBanner.shopPromoCode.hide()
        }
    }

    /**
     * With no banner, the root's visibility follows the visible flag while the info block and
     * image stay hidden, and no offset listener is installed. With a banner, the info block stays
     * hidden until the image callback decides.
     */
    private fun bindBanner(banner: ShopBanner?, visible: Boolean) {
        banner ?: run {
            binding.shopBanner.root.setVisible(visible)
            binding.shopBanner.shopBannerInfo.hide()
            binding.shopBanner.shopBannerImage.hide()
            return
        }
        setupAppBarOffsetListener()
        binding.shopBanner.root.show()
        binding.shopBanner.shopBannerInfo.show()
        val showImage = binding.shopBanner.shopBannerImage

        binding.shopBanner.shopBannerInfo.hide()
        showImage.run {
            // Posting defers the load to the view's message queue, after the current layout pass.
            post {
                loadBannerImage(banner, showImage)
            }
        }
    }

    /**
     * The callback receives a success flag. On success it shows the info block and binds the
     * title, subtitle, promo code and button. On failure the info block stays hidden.
     */
    private fun loadBannerImage(banner: ShopBanner, showImage: ImageView) {
        ImageLoader.loadWithCallback(
            banner.picture,
            showImage,
            showImage.bindBannerImageSize(),
        ) {
            try {
                if (it) {
                    binding.shopBanner.shopBannerInfo.show()
                    bindBannerTitle(banner.firstText)
                    bindBannerSubtitle(banner.secondText)
                    bindPromoCode(banner.promoCode)
                    bindBannerButton(banner)
                } else {
                    binding.shopBanner.shopBannerInfo.hide()
                }
            } catch (e: NullPointerException) {
                Log.d("ShopFragment", "Glide NullPointerException on loading shop banner image/content")
            }
        }
    }

    /**
     * A null value or an empty item list hides the whole section; the return at the empty check
     * leaves bindCategories itself. A null or blank subtitle is hidden, and any other subtitle is
     * rendered from HTML.
     */
    private fun bindCategories(categories: ShopCategories?) {
        categories?.run {
            if (items.isEmpty()) {
                binding.shopLayout.shopCategories.root.hide()
                return
            }
            binding.shopLayout.shopCategories.root.show()
            binding.shopLayout.shopCategories.shopCategoriesTitle.text = title
            val subtitleText = subtitle
            when {
                subtitleText == null -> binding.shopLayout.shopCategories.shopCategoriesSubtitle.hide()
                subtitleText.isBlank() -> binding.shopLayout.shopCategories.shopCategoriesSubtitle.hide()
                else -> {
                    binding.shopLayout.shopCategories.shopCategoriesSubtitle.text =
                        subtitleText.fromHtml()
                    binding.shopLayout.shopCategories.shopCategoriesSubtitle.show()
                }
            }
            categoriesAdapter.setItems(items)
        } ?: run {
            binding.shopLayout.shopCategories.root.hide()
        }
    }

    /**
     * The listener shows the ribbon container only for a non-null banner; a null banner leaves the
     * container as it was. Any failure while looking up the fragment or setting the listener is
     * caught and dropped.
     */
    private fun loadRibbonBanner() {
        runCatching {
            ribbonBanner.setListener { banner ->
                banner?.run {
                    binding.shopLayout.ribbonBanner.show()
                } ?: Unit
            }
        }
    }

    /**
     * The search placeholder's brand slot is filled with a fixed name. Clicking the bar opens
     * shopRefresher. isActivated carries the hasWishListProducts flag into the button's activated
     * state.
     */
    private fun bindSearchBar(searchVisible: Boolean, wishListVisible: Boolean, wishListActive: Boolean) {
        binding.searchBarContainer.setVisible(searchVisible)
        if (searchVisible) {
            val searchText = getString(StringResources.buyer_search_input_placeholder)
            val brandName = "Giftora"
            val rendered = searchText.injectPlaceholders("brand" to brandName)
            binding.searchBarLayout.searchInput.text = rendered
            binding.searchBarLayout.root.onClickWithLifecycle(lifecycleScope) {
                refreshShop()
            }
        }
        binding.wishListButton.setVisible(wishListVisible)
        binding.wishListButton.isActivated = wishListActive
    }

    /**
     * Only null hides the section; an empty list is still shown and passed on.
     */
    private fun bindSellingPoints(sellingPoints: List<SellingPoint>?) = with(binding.shopLayout.sellingPoints) {
        if (sellingPoints != null) {
            show()
            setSellingPoints(sellingPoints)
        } else {
            hide()
        }
    }

    /**
     * Null or an empty product list hides the section. The second argument is passed straight to
     * the adapter and receives isWishListFeatureEnabled from bindPromoCodeState. "See more" stores
     * the vignette title and filters in the view model before opening the shop navigator, so that
     * selection is already set when the navigator opens.
     */
    private fun bindVignettes(vignettes: ShopVignettes?, userLoggedIn: Boolean) {
        vignettes?.run {
            if (products.isEmpty()) {
                logger.debug("ShopFragment", "notShowVignettes")
                binding.shopLayout.shopVignettes.root.hide()
                return
            }
            logger.debug("ShopFragment", "showVignettes")
            binding.shopLayout.shopVignettes.vignettesTitle.text = title
            val iconUrl = iconUrl
            ImageLoader.load(iconUrl, binding.shopLayout.shopVignettes.vignettesIcon, DrawableResources.ic_fire)
            vignettesAdapter.setItems(products, userLoggedIn)
            binding.shopLayout.shopVignettes.root.show()
            binding.shopLayout.shopVignettes.seeMore.setSafeClickListener {
                shopViewModel.onFiltersSelected(title, filters)
                shopNavigator.open()
            }
        } ?: run {
            logger.debug("ShopFragment", "notShowVignettes")
            binding.shopLayout.shopVignettes.root.hide()
        }
    }
}
