/*
 * Lets the user pick one of four sort orders in a bottom sheet. show() creates the fragment,
 * stores the current option in its arguments and in a field, attaches the callback and shows it.
 * When the view is created, the radio button for the option in the arguments is ticked and later
 * changes are tracked in selectedOption. Apply passes that value to the callback and dismisses the
 * sheet, while Cancel only dismisses it.
 */
package com.norvino.beneficiary.features.buyer.productList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import buyerbinding.SortOptionsBinding
import com.norvino.smartboxbeneficiary.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SortOptionsFragment : BottomSheetDialogFragment() {

    enum class SortOption(val id: String) {
        SELECTION("selection"),
        PRICE_ASCENDING("price.asc"),
        PRICE_DESCENDING("price.desc"),
        REVIEWS("rating")
    }

    companion object {
        private const val SelectedOptionKey = "selectedOption"

        fun show(
            fm: FragmentManager,
            selectedOption: SortOption,
            onSortOptionSelected: (SortOption) -> Unit,
        ) = SortOptionsFragment().apply {
            // The framework keeps the arguments when it recreates the fragment, but selectedOption
            // and the callback are plain fields that are set only here.
            arguments = Bundle().also { it.putSerializable(SelectedOptionKey, selectedOption) }
            this.selectedOption = selectedOption
            this.onSortOptionSelected = onSortOptionSelected
        }.show(fm, SortOptionsFragment::class.java.canonicalName)
    }

    private var binding: SortOptionsBinding? = null
    /**
     * Read lazily and cast without a null check, so it relies on the arguments written by show().
     */
    private val selectedOptionProvider by lazy { arguments?.getSerializable(SelectedOptionKey) as SortOption }

    /**
     * Changed only by the radio group's listener after show() has set it; Apply sends whatever it
     * holds at that moment.
     */
    private var selectedOption = SortOption.SELECTION
    private var onSortOptionSelected: ((SortOption) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SortOptionsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        // Drops the caller's lambda once destroyed.
        onSortOptionSelected = null
        super.onDestroy()
    }

    /**
     * checkSelectedOption runs before bindSortOptions, so ticking the initial button does not go
     * through the listener and selectedOption still holds the value set by show().
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkSelectedOption()
        bindSortOptions()
        bindButtons()
    }

    private fun bindButtons() {
        binding?.applyButton?.setOnClickListener {
            notifySelection()
            dismiss()
        }
        binding?.cancelButton?.setOnClickListener {
            dismiss()
        }
    }

    private fun bindSortOptions() {
        // Any checked id other than the first three, including the reviews button, maps to
        // REVIEWS.
        binding?.sortOptionsGroup?.setOnCheckedChangeListener { _, id ->
            selectedOption = when (id) {
                R.id.sort_selection -> SortOption.SELECTION
                R.id.sort_price_asc -> SortOption.PRICE_ASCENDING
                R.id.sort_price_desc -> SortOption.PRICE_DESCENDING
                else -> SortOption.REVIEWS
            }
        }
    }

    private fun notifySelection() {
        // After onDestroy the callback is null, so nothing is invoked then.
        onSortOptionSelected?.invoke(selectedOption)
    }

    private fun checkSelectedOption() {
        // The when yields a nullable button; when binding is null, the safe call ticks nothing.
        when (selectedOptionProvider) {
            SortOption.SELECTION -> binding?.sortSelection
            SortOption.PRICE_ASCENDING -> binding?.sortPriceAsc
            SortOption.PRICE_DESCENDING -> binding?.sortPriceDesc
            SortOption.REVIEWS -> binding?.sortReviews
        }?.isChecked = true
    }
}
