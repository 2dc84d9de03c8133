/*
 * Exposes the refined search of a stay box to its screen: the shared search's state as LiveData,
 * three click streams that each forward to one action of the shared RefineSearchViewModel, and
 * dates formatted for display. The subscriptions made in bindInputs live until the view model is
 * cleared.
 */
package viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.norvino.beneficiary.vouchers.legacy.views.refinesearch.model.RefineSearchParameters
import com.norvino.smartboxbeneficiary.system.LanguageManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import lifecycleutils.asLiveData
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import refinesearchviewmodels.RefineSearchViewModel
import java.util.Locale

/**
 * The criteria of a refined search of a stay box: the place and the arrival date.
 */
class RefineSearchStayViewModel(
    application: Application,
    private val refineSearchViewModel: RefineSearchViewModel,
    parameters: RefineSearchParameters
) : AndroidViewModel(application) {

    private val disposables = CompositeDisposable()

    /**
     * Converted once at construction, so every observer of the screen reads the same shared
     * stream.
     */
    val searchState = refineSearchViewModel.stateStream.asLiveData()

    /**
     * No search logic runs here; each click only calls the shared view model.
     */
    fun bindInputs(locationClicks: Observable<Any>, dateClicks: Observable<Any>, submitClicks: Observable<Any>) {
        locationClicks.subscribe { refineSearchViewModel.requestLocationSearch() }.addTo(disposables)
        dateClicks.subscribe { refineSearchViewModel.requestDatePicker() }.addTo(disposables)
        submitClicks.subscribe { refineSearchViewModel.submit() }.addTo(disposables)
    }

    /**
     * Medium localized style, in the app's selected language or the device's if none is chosen.
     */
    fun formatDate(date: LocalDate): String =
        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(LanguageManager.selectedLocale ?: Locale.getDefault())
            .format(date)

    override fun onCleared() {
        // Drops the subscriptions made in bindInputs, so clicks stop reaching the shared view
        // model.
        disposables.clear()
        super.onCleared()
    }
}
