/*
 * Loads a shop model whenever refreshTrigger emits, runs the load on the IO dispatcher, and
 * publishes Loading, Error or Content through stateFlow, with an analytics event for each result.
 * The load pipeline and refresh() share lastState and started. refresh() sets started, the next
 * successful load receives it and clears it, and lastState keeps the loader hidden after the first
 * success. A second collector merges every wish list emission into the current Content state.
 */
package com.norvino.beneficiary.features.buyer.shop

import androidx.lifecycle.viewModelScope
import shop.GetShopModelUseCase
import shopmodel.ProductNavigator
import hp.ActionHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import ky.RefreshEvent
import kotlinx.coroutines.flow.launchIn as collectIn
import lq.BaseViewModel
import sx.SetProductFiltersInitialConfigUseCase
import sy.WishListItem
import model.Product
import tx.ProductFilters
import tx.ProductListConfig
import ty.AddWishListProductUseCase
import ty.GetWishListFlowUseCase
import ty.HasWishListProductsUseCase
import ty.RemoveWishListProductUseCase
import featuretoggle.AuthRepository
import featuretoggle.FeatureFlag
import yu.AnalyticsEvent

class ShopViewModel(
    private val shopUseCase: GetShopModelUseCase,
    private val featureToggleUseCase: AuthRepository,
    private val getWishListFlowUseCase: GetWishListFlowUseCase,
    private val hasWishListProductsUseCase: HasWishListProductsUseCase,
    private val addWishListProductUseCase: AddWishListProductUseCase,
    private val removeWishListProductUseCase: RemoveWishListProductUseCase,
    private val setProductFiltersInitialConfigUseCase: SetProductFiltersInitialConfigUseCase,
    val analytics: ActionHandler
) : BaseViewModel<ShopState>() {

    /**
     * Last navigator that produced Content. Once it is non-null, later loads keep the old content
     * on screen instead of switching to Loading.
     */
    @Volatile
    private var lastState: ProductNavigator? = null

    /**
     * True from refresh() until the next successful load, which passes it to shopUseCase. A failed
     * load leaves it set.
     */
    @Volatile
    private var started = false
    private val refreshTrigger = MutableStateFlow(RefreshEvent)

    init {
        refreshTrigger
            .flatMapLatest {
                flow { emit(shopUseCase(started)) }
                    .flowOn(Dispatchers.IO)
                    // Show the loader only while nothing has been loaded yet
                    .onStart { if (lastState == null) stateFlow.update { ShopState.Loading } }
            }
            .onEach { shop ->
                when (shop) {
                    // A null result from shopUseCase counts as a failed load.
                    null -> {
                        analytics dispatchName AnalyticsEvent.SHOP_ERROR.analyticsDesignation
                        stateFlow.update { ShopState.Error }
                    }

                    else -> {
                        analytics dispatchName AnalyticsEvent.SHOP_HOME.analyticsDesignation
                        // Feature flags and the wish list check are read again on every successful
                        // load, so Content reflects their values at load time.
                        stateFlow.update {
                            ShopState.Content(
                                navigator = shop,
                                isSearchFeatureEnabled = isSearchFeatureEnabled(),
                                isWishListFeatureEnabled = isWishListFeatureEnabled(),
                                hasWishListProducts = hasWishListProducts()
                            )
                        }
                        lastState = shop
                        // Cleared only after the state update, so only the first successful load
                        // after refresh() sees true.
                        started = false
                    }
                }
            }
            .collectIn(viewModelScope)

        // Runs for the ViewModel's lifetime. ProductListCollector applies each emission.
        viewModelScope.launch { getWishListFlowUseCase.getWishList().collect(ProductListCollector()) }
    }

    private suspend fun hasWishListProducts() = hasWishListProductsUseCase()

    private suspend fun isSearchFeatureEnabled() =
        featureToggleUseCase.isEnabled(FeatureFlag.BUYERS_FLOW_SEARCH_FEATURE)

    private suspend fun isWishListFeatureEnabled() =
        featureToggleUseCase.isEnabled(FeatureFlag.BUYERS_FLOW_WISH_LIST_FEATURE)

    /**
     * Adds the product when it is not in the wish list, otherwise removes it by id. The resulting
     * change reaches the UI through the wish list collector, not through this method.
     */
    suspend fun toggleWishList(product: Product) {
        if (product.isInWishList().not()) {
            addWishListProductUseCase(WishListItem.from(product))
        } else {
            removeWishListProductUseCase(product.id)
        }
    }

    fun onFiltersSelected(
        listName: String?,
        baseFilters: Map<String, List<String>>
    ) {
        val config = ProductListConfig(
            name = listName,
            filters = ProductFilters(baseFilters = baseFilters)
        )

        // The call returns before the config is stored, and the work is cancelled with the
        // ViewModel.
        viewModelScope.launch {
            setProductFiltersInitialConfigUseCase(config)
        }
    }

    fun refresh() {
        // Set before writing the trigger so any load started by that write sees true.
        started = true
        refreshTrigger.value = RefreshEvent
    }

    /**
     * Emissions that arrive while the state is Loading or Error are dropped. The next Content then
     * takes hasWishListProducts from the use case instead.
     */
    private inner class ProductListCollector : FlowCollector<List<WishListItem>> {
        override suspend fun emit(data: List<WishListItem>) {
            try {
                val state = stateFlow.first()
                if (state is ShopState.Content) {
                    val shopModel = state.navigator
                    // Each product is marked again against the new list. With no vignettes, the
                    // list is empty and the copied vignettes stays null.
                    val products = shopModel.vignettes?.products?.map {
                        it.withWishListItems(data)
                    } ?: listOf()
                    stateFlow.update {
                        state.copy(
                            navigator = shopModel.copy(
                                vignettes =
                                shopModel.vignettes?.copy(products = products)
                            ),
                            hasWishListProducts = data.isNotEmpty()
                        )
                    }
                }

            } catch (cause: CancellationException) {
                // Do nothing
            }
        }
    }
}
