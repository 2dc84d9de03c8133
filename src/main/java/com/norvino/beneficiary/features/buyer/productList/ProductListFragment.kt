/*
 * Shows a two-column grid of the shop's products for the current filter map and sort option, and
 * reloads whenever either changes. The filters start from the hosting ProductListActivity. They
 * are replaced by the map FiltersActivity returns with RESULT_OK, and the sort by the option
 * picked in SortOptionsFragment. Every change goes through load(), which cancels the request still
 * running before it starts a new one. The filter sections are fetched during a load while they are
 * still empty, and are then handed to FiltersActivity. Tapping a card or its info opens the
 * product details.
 */
package com.norvino.beneficiary.features.buyer.productList

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.norvino.beneficiary.core.dto.FilterDTO
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.features.buyer.product.details.ProductDetailsActivity
import com.norvino.beneficiary.features.filters.FiltersActivity
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import databinding.ProductListContentBinding
import filtermodel.Filter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listeners.ProductClickListener
import model.ProductCard
import org.koin.android.ext.android.inject
import product.ProductAdapter
import shop.ShopApi
import java.util.Locale

/**
 * The products of [ProductListActivity]: those that match its filters, in the order the user
 * sorts them by (SortOptionsFragment); the filters change in FiltersActivity, and a product opens
 * its details.
 */
class ProductListFragment : Fragment(), ProductClickListener {

    private val api: ShopApi by inject()
    private val logger: Logger by inject()
    /**
     * Set in onCreateView and nulled in onDestroyView, so any code that runs after a network call
     * has to check it again.
     */
    private var binding: ProductListContentBinding? = null
    private var sort = SortOptionsFragment.SortOption.SELECTION
    /**
     * Filter key to its selected values; an empty map means no filter.
     */
    private var filters: Map<String, List<String>> = emptyMap()
    /**
     * Stays empty until a load succeeds, so opening the filters earlier hands FiltersActivity no
     * sections.
     */
    private var sections: List<Filter> = emptyList()
    private var loadJob: Job? = null

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment is created.
     */
    private val filtersResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            @Suppress("UNCHECKED_CAST")
            filters = (result.data?.getSerializableExtra(FiltersActivity.SELECTED_FILTERS) as? Map<String, List<String>>).orEmpty()
            load()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ProductListContentBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Read again each time the view is created; a host that is not ProductListActivity, or
        // returns null, gives no filters.
        filters = (activity as? ProductListActivity)?.getAppliedFilters().orEmpty()
        binding?.run {
            products.layoutManager = GridLayoutManager(requireContext(), 2)
            sortButton.setOnClickListener {
                // The sheet opens with the current sort marked, and a pick replaces it and
                // reloads.
                SortOptionsFragment.show(childFragmentManager, sort) { option ->
                    sort = option
                    load()
                }
            }
            filterButton.setOnClickListener { openFilters() }
        }
        load()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun load() {
        loadJob?.cancel()
        // Runs in the view's lifecycle scope, so destroying the view also cancels the request.
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val page = api.products(filters, sort.id, 0, 0)
                // Runs only after the products call succeeds; if that call throws, the sections
                // stay as they were.
                if (sections.isEmpty()) sections = api.filters().filters
                // If the view is gone, the page that arrived is dropped.
                val binding = binding ?: return@launch
                // The "count" placeholder takes the page total, e.g. 42 turns the template into
                // its text with 42.
                binding.productCount.text = getString(R.string.product_list_count).replacePlaceholder("count", page.total.toString())
                // A new adapter on each load replaces the whole grid, with this fragment receiving
                // the card clicks.
                binding.products.adapter = ProductAdapter(page.products.map(ProductCard::of), Locale.getDefault(), this@ProductListFragment)
            } catch (error: Exception) {
                // A failed call is logged with the filters used, and the grid keeps the previous
                // results.
                logger.e("ProductListFragment", "products of $filters", error)
            }
        }
    }

    private fun openFilters() {
        val title = (activity as? ProductListActivity)?.getTitleText().orEmpty()
        // The title comes from the host activity, or is empty; the chosen filters come back
        // through filtersResult.
        filtersResult.launch(FiltersActivity.intent(requireContext(), title, sections.map(FilterDTO::from), filters))
    }

    override fun onProductClick(product: ProductCard) {
        startActivity(ProductDetailsActivity.intent(requireContext(), product.details.id))
    }

    /**
     * The info button behaves exactly like a tap on the card.
     */
    override fun onInfoClick(product: ProductCard) = onProductClick(product)

    /**
     * Wishlist toggles are ignored on this screen.
     */
    override fun onWishlistToggle(product: ProductCard) = Unit
}
