/*
 * Shows a filter screen. Its Intent carries the available filters as FilterDTO parcelables inside
 * a nested Bundle, the selections already applied and a subtitle. onCreate restores these from the
 * Intent or the saved state and passes the filters and selections to the presenter. When the
 * presenter emits a Loaded state, render builds the list adapter. Apply returns the adapter's
 * selection as the result under SELECTED_FILTERS and finishes, Clear resets the adapter, and Close
 * goes back. onSaveInstanceState saves the three values again so a recreated screen can restore
 * them.
 */
package com.norvino.beneficiary.features.filters

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norvino.beneficiary.common_ui.base.BaseStateViewBindingActivity
import com.norvino.beneficiary.core.utils.show
import android.content.Context
import com.norvino.beneficiary.core.dto.FilterDTO
import filtermodel.Filter
import filtersbinding.FiltersBinding
import filterslist.FiltersAdapter
import filterslist.SpacingItemDecoration
import filterspresentation.FiltersPresenter
import filterspresentation.FiltersState
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.viewModel
import viewutils.BundleUtils
import viewutils.ItemDecorations

class FiltersActivity : BaseStateViewBindingActivity<FiltersBinding, FiltersPresenter, FiltersState>() {

    companion object {
        private const val SubtitleFiltersKey = "subtitleFiltersKey"
        private const val AvailableFiltersKey = "availableFiltersKey"
        private const val AppliedFiltersKey = "appliedFiltersKey"
        private const val SelectedFiltersKey = "selectedFiltersKey"

        /** The key of the filters that the screen's result holds. */
        const val SELECTED_FILTERS = SelectedFiltersKey

        /** Offers [available] filters with those [applied] ticked, under [subtitle]. */
        fun intent(context: Context, subtitle: String, available: List<FilterDTO>, applied: Map<String, List<String>>): Intent =
            Intent(context, FiltersActivity::class.java)
                .putExtra(SubtitleFiltersKey, subtitle)
                .putExtra(AvailableFiltersKey, Bundle().apply { putParcelableArrayList(AvailableFiltersKey, ArrayList(available)) })
                .putExtra(AppliedFiltersKey, HashMap(applied))
    }

    protected val binding by lazy { FiltersBinding.inflate(layoutInflater) }
    override val rootView: View by lazy { binding.root }
    private val filtersPresenter by viewModel<FiltersPresenter>()

    /**
     * Assigned only in showFilters, so Apply and Clear need a Loaded state to have been rendered
     * first; reading it before that throws.
     */
    private lateinit var adapter: FiltersAdapter

    private var subtitle = ""
    /**
     * Held as domain Filter objects and converted to or from FilterDTO only when a Bundle is read
     * or written.
     */
    private var availableFilters = listOf<Filter>()
    private var appliedFilters = mapOf<String, List<String>>()

    override fun getPresenter() = filtersPresenter

    override fun render(state: FiltersState) {
        // Only Loaded states change the screen; every other state is ignored.
        when (state) {
            is FiltersState.Loaded -> showFilters(state)
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // restoreState must run before setFilters so the presenter receives the restored filters
        // and selections rather than the empty defaults.
        restoreState(savedInstanceState)
        filtersPresenter.setFilters(availableFilters, appliedFilters)
        bindClickListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(SubtitleFiltersKey, subtitle)
        // Each Filter is converted back to a FilterDTO so the list can be stored as parcelables.
        val filters = ArrayList(availableFilters.map { FilterDTO.from(it) })
        BundleUtils.putParcelableArrayList(outState, AvailableFiltersKey, filters)
        outState.putSerializable(AppliedFiltersKey, HashMap(appliedFilters))
        super.onSaveInstanceState(outState)
    }

    // Intent extras take precedence over the saved state
    private fun restoreState(savedInstanceState: Bundle?) = savedInstanceState.let {
        subtitle = intent.getStringExtra(SubtitleFiltersKey) ?: savedInstanceState?.getString(
            SubtitleFiltersKey
        ) ?: ""

        // The Intent's outer Bundle and its inner list are both tried before the saved state is
        // used; if neither holds a list, availableFilters becomes empty.
        val availableFiltersDTOs = intent.getBundleExtra(AvailableFiltersKey)
            ?.getParcelableArrayList<FilterDTO>(AvailableFiltersKey)
            ?: savedInstanceState?.getBundle(AvailableFiltersKey)
                ?.getParcelableArrayList<FilterDTO>(AvailableFiltersKey)
        availableFilters = availableFiltersDTOs?.map { it.toFilter() } ?: listOf()

        // As in the subtitle lookup, the Intent wins; the cast checks only that the value is a
        // Map, because the element types are erased.
        appliedFilters = intent.getSerializableExtra(AppliedFiltersKey) as? Map<String, List<String>>
            ?: savedInstanceState?.getSerializable(AppliedFiltersKey) as? Map<String, List<String>> ?: mapOf()
    }

    private fun bindClickListeners() {
        with(binding) {
            closeButton.setOnClickListener { onCloseClick() }
            applyButton.setOnClickListener { onApplyClick() }
            clearButton.setOnClickListener { onClearClick() }
        }
    }

    private fun onCloseClick() {
        onBackPressed()
    }

    private fun onApplyClick() {
        applyFilters()
    }

    private fun onClearClick() {
        clearFilters()
    }

    private fun applyFilters() = with(binding) {
        val selectedOptions = adapter.selectedFilters()
        // The result is set before finish() so the caller receives the selection together with
        // RESULT_OK.
        setResult(RESULT_OK, Intent().also {
            it.putExtra(SelectedFiltersKey, selectedOptions)
        })
        finish()
    }

    private fun clearFilters() {
        adapter.clear()
        // After clearing, the list scrolls back to its first section so the reset is shown from
        // the top.
        binding.filterSection.scrollToPosition(0)
    }

    /**
     * Runs for each Loaded state and builds a new adapter from that state's sections, using the
     * language manager's locale or the device default when none is selected.
     */
    private fun showFilters(state: FiltersState.Loaded) = with(binding) {
        val filtersSections = state.sections
        val locale = languageManager.selectedLocale ?: Locale.getDefault()
        adapter = FiltersAdapter(filtersSections, locale)
        filterSection.layoutManager = LinearLayoutManager(this@FiltersActivity)
        ItemDecorations.add(filterSection, SpacingItemDecoration())
        filterSection.adapter = adapter

        // The subtitle view is made visible only for a non-empty subtitle; otherwise its
        // visibility stays as the layout sets it.
        if (subtitle != "") {
            toolbarSubtitle.show()
            toolbarSubtitle.text = subtitle
        }
    }
}
