/*
 * Bottom sheet listing every ISO country by its name in the default locale, sorted by that name. A
 * tapped row's position is looked up in the same sorted list. The country's ISO code then goes to
 * the host activity, if it is a CountrySelectionListener, and the sheet closes. The click
 * subscription lives in a CompositeDisposable that is cleared when the view is destroyed.
 */
package com.norvino.beneficiary.vouchers.legacy.views.upsellbillingdetails.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.CountryPickerBottomSheetBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import countrypicker.CountryPickerAdapter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import selection.CountrySelectionListener
import java.util.Locale

/**
 * The countries a billing address may be in, by name; the one chosen is told to the screen
 * (a [CountrySelectionListener]) by its ISO code, and the sheet closes.
 */
class CountryPickerBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Kept as a field, so a recreated view reuses it and gets the items submitted again.
     */
    private val adapter = CountryPickerAdapter()
    private val disposables = CompositeDisposable()
    /**
     * Pairs of ISO code and display name, built once per fragment instance.
     */
    private val countries = Locale.getISOCountries()
        .map { code -> code to Locale("", code).displayCountry }
        .sortedBy { it.second }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        CountryPickerBottomSheetBinding.inflate(inflater, container, false).also { binding ->
            binding.recyclerView.layoutManager = LinearLayoutManager(inflater.context)
            binding.recyclerView.adapter = adapter
        }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must keep this order, because click positions are read back against
        // countries.
        adapter.submitItems(countries)
        // A position outside the list is ignored, so nothing is reported and the sheet stays open.
        adapter.clickActions.subscribe { click ->
            countries.getOrNull(click.position)?.let { (code, _) ->
                (activity as? CountrySelectionListener)?.onCountrySelected(code)
                dismiss()
            }
        }.addTo(disposables)
    }

    override fun onDestroyView() {
        // clear() rather than dispose(), so the same container can hold the next view's
        // subscription.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = CountryPickerBottomSheetFragment()
    }
}
