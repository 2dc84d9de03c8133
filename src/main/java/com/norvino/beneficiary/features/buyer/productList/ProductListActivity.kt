/*
 * Shows a product list screen whose launch Intent carries a toolbar title and a map of applied
 * filters. The companion's intent() builds that Intent, onCreate restores the filters, onResume
 * copies the title to the toolbar, and onSaveInstanceState writes the filters back so a recreated
 * screen keeps them. Other code reads both values through the two getters.
 */
package com.norvino.beneficiary.features.buyer.productList

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import buyerbinding.ProductListBinding
import com.norvino.beneficiary.common_ui.base.BaseStateToolbarActivity
import java.io.Serializable
import productlistpresentation.ProductListState
import kf.StatePersistence
import android.content.Context
import android.content.Intent

class ProductListActivity :
    BaseStateToolbarActivity<ProductListBinding, StatePersistence<ProductListState>, ProductListState>() {

    companion object {
        private const val AppliedFiltersKey = "appliedFiltersKey"
        private const val TitleKey = "titleResIdKey"

        /** The products that match [filters] (key to any of its values), under [title]. */
        fun intent(context: Context, title: String, filters: Map<String, List<String>>): Intent =
            Intent(context, ProductListActivity::class.java)
                .putExtra(TitleKey, title)
                .putExtra(AppliedFiltersKey, HashMap(filters))
    }

    protected val binding by lazy { ProductListBinding.inflate(layoutInflater) }
    override val rootView: View? by lazy { binding.root }
    override val toolbar: Toolbar by lazy { binding.toolbarLayout.toolbar }

    private var presenter: StatePersistence<ProductListState>? = null

    private var title = ""
    private var appliedFilters: Map<String, List<String>> = mapOf()

    override val viewModel: StatePersistence<ProductListState>?
        get() = presenter

    override fun render(state: ProductListState) {}

    override fun onNavigationClick() {
        onBackPressed()
    }

    /**
     * A missing extra or a failed cast falls through to the saved Bundle and then to an empty map,
     * so appliedFilters is never null; as? checks only that the value is a Map, because the key
     * and list types are erased.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Intent extras take precedence over the saved state
        appliedFilters = intent.getSerializableExtra(AppliedFiltersKey) as? Map<String, List<String>>
            ?: savedInstanceState?.getSerializable(AppliedFiltersKey) as? Map<String, List<String>>
                    ?: mapOf()
    }

    /**
     * The title is read from the Intent on every resume; if the extra is absent, title keeps its
     * previous value and the toolbar is left unchanged.
     */
    override fun onResume() {
        super.onResume()

        intent.getStringExtra(TitleKey)?.let { title ->
            this.title = title
            setToolbarTitle(title)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // If the map is not Serializable, as? yields null and null is stored, so a later onCreate
        // without Intent filters falls back to an empty map.
        outState.putSerializable(AppliedFiltersKey, appliedFilters as? Serializable)
        super.onSaveInstanceState(outState)
    }

    /**
     * getTitleText returns the initial empty value until onResume has run.
     */
    fun getAppliedFilters() = appliedFilters

    fun getTitleText() = title
}
