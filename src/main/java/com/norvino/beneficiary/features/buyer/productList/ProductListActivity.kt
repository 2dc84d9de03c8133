package com.norvino.beneficiary.features.buyer.productList

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import buyerbinding.ProductListBinding
import com.norvino.beneficiary.common_ui.base.BaseStateToolbarActivity
import java.io.Serializable
import productlistpresentation.ProductListState
import productlistpresentation.StatePersistence

class ProductListActivity :
    BaseStateToolbarActivity<ProductListBinding, StatePersistence<ProductListState>, ProductListState>() {

    companion object {
        private const val AppliedFiltersKey = "appliedFiltersKey"
        private const val TitleKey = "titleResIdKey"
    }

    protected val binding by lazy { ProductListBinding.inflate(layoutInflater) }
    override val rootView: View? by lazy { binding.root }
    override val toolbar: Toolbar by lazy { binding.toolbarLayout.toolbar }

    private var presenter: StatePersistence<ProductListState>? = null

    private var title = ""
    private var appliedFilters: Map<String, List<String>> = mapOf()

    override fun getPresenter() = presenter

    override fun render(state: ProductListState) {}

    override fun handleNavigationClick() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Intent extras take precedence over the saved state
        appliedFilters = intent.getSerializableExtra(AppliedFiltersKey) as? Map<String, List<String>>
            ?: savedInstanceState?.getSerializable(AppliedFiltersKey) as? Map<String, List<String>>
                    ?: mapOf()
    }

    override fun onResume() {
        super.onResume()

        // The title is taken only from the intent extra and is not written to the saved state, so
        // it is read again on every resume.
        intent.getStringExtra(TitleKey)?.let { title ->
            this.title = title
            setToolbarTitle(title)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The cast gives null for a map that is not Serializable; onCreate then finds nothing
        // under the key and falls back to an empty map.
        outState.putSerializable(AppliedFiltersKey, appliedFilters as? Serializable)
        super.onSaveInstanceState(outState)
    }

    fun getAppliedFilters() = appliedFilters

    fun getTitleText() = title
}
