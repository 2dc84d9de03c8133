/*
 * Lists a product's included experiences in pages of ten through Paging. On the same state stream
 * it reports the total count taken from the first page, any load error, and whether the product
 * can be bought. start moves the state from Initial to Ready once. Buying shows the price label
 * state, then BuyNow or NoPaymentMethod.
 */
package com.norvino.beneficiary.features.buyer.product.details.experiences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import experiences.Experience2
import kf.StatePersistence
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import model.PaymentMethod
import model.Product
import shop.ShopApi
import viewstate.BaseViewState

sealed class IncludedExperiencesState : BaseViewState {
    object Initial : IncludedExperiencesState()
    object Ready : IncludedExperiencesState()
    data class TotalGiftBoxes(val count: Int) : IncludedExperiencesState()
    data class ProductUpdated(val product: Product) : IncludedExperiencesState()
    object NoPaymentMethod : IncludedExperiencesState()
    object Error : IncludedExperiencesState()
    object PriceLabel : IncludedExperiencesState()
    object BuyNow : IncludedExperiencesState()
}

/**
 * The experiences that a product includes, loaded a page at a time, and the purchase of the
 * product from their list.
 */
class IncludedExperiencesViewModel(private val api: ShopApi) : ViewModel(), StatePersistence<IncludedExperiencesState> {

    private val mutableState = MutableLiveData<IncludedExperiencesState>(IncludedExperiencesState.Initial)
    override val state: LiveData<IncludedExperiencesState> get() = mutableState

    override fun start() {
        if (mutableState.value == IncludedExperiencesState.Initial) mutableState.value = IncludedExperiencesState.Ready
    }

    /**
     * cachedIn keeps loaded pages in the view model's scope, so a new collector after rotation
     * reuses them instead of reloading.
     */
    fun getBoxesFlow(productId: String): Flow<PagingData<Experience2>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE, enablePlaceholders = false)) { ExperiencesSource(productId) }.flow.cachedIn(viewModelScope)

    /** Whether the product can be bought here: with a payment method the device offers. */
    fun checkUserBalanceForBuy(product: Product) {
        mutableState.value = IncludedExperiencesState.PriceLabel
        mutableState.value = if (PaymentMethod.all().isEmpty()) IncludedExperiencesState.NoPaymentMethod
        else IncludedExperiencesState.BuyNow
    }

    private inner class ExperiencesSource(private val productId: String) : PagingSource<Int, Experience2>() {
        /**
         * A null refresh key makes every refresh start again from page 0.
         */
        override fun getRefreshKey(state: PagingState<Int, Experience2>): Int? = null

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Experience2> = try {
            val page = params.key ?: 0
            val result = api.experiences(productId, page, PAGE_SIZE)
            // Only the first page sets the total, and it does so on the main thread, where
            // LiveData's value setter must run.
            if (page == 0) withContext(Dispatchers.Main) { mutableState.value = IncludedExperiencesState.TotalGiftBoxes(result.total) }
            // A next page exists while the items before it are fewer than the total: with a total
            // of 25, pages 0 and 1 lead on, and page 2 (items 20 to 29) ends the list.
            val next = (page + 1).takeIf { it * PAGE_SIZE < result.total }
            LoadResult.Page(result.experiences, if (page == 0) null else page - 1, next)
        } catch (error: Exception) {
            // postValue works from any thread; the error result ends this load in Paging.
            mutableState.postValue(IncludedExperiencesState.Error)
            LoadResult.Error(error)
        }
    }

    private companion object {
        const val PAGE_SIZE = 10
    }
}
