/*
 * Holds a stay's price breakdown for its fragment: a fixed state built from the parameters,
 * one-shot events for the two buttons, and date and price formatting in the app's chosen locale.
 * The screen binds its click streams through bindActions. The close button sends BackEvent and the
 * Plus details link sends CloseEvent. The subscriptions are cleared when the view model is
 * cleared.
 */
package pricebreakdown

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalPrice
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.models.PriceBreakdownFragmentParameters
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.models.PriceBreakdownState
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import events.BackEvent
import events.PriceBreakdownEvent
import formatters.toFormattedPrice
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/** Hand the closing of the breakdown to the screen that shows it. */
object CloseEvent : PriceBreakdownEvent()

/**
 * The price breakdown of a stay: its sections as the parameters give them, and the closing of the
 * breakdown (its close button) or of the screen (the Plus details link).
 */
class PriceBreakdownViewModel(
    application: Application,
    parameters: PriceBreakdownFragmentParameters
) : AndroidViewModel(application) {

    private val disposables = CompositeDisposable()
    /**
     * The app's chosen language takes priority, and without one the device's default locale is
     * used. The locale is read once, when the view model is created.
     */
    private val locale = LanguageManager.selectedLocale ?: java.util.Locale.getDefault()

    val state: LiveData<PriceBreakdownState> = MutableLiveData(
        PriceBreakdownState(parameters.title, parameters.includedNights, parameters.extraNights, parameters.plus, parameters.total)
    )

    /**
     * The SingleLiveEvent is exposed as LiveData so that the screen cannot post to it; the casts
     * in bindActions reach its setter.
     */
    val events: LiveData<PriceBreakdownEvent> = SingleLiveEvent()

    /**
     * Each call adds new subscriptions alongside any earlier ones, so binding twice sends each
     * event twice.
     */
    fun bindActions(closeClicks: Observable<Any>, plusDetailsClicks: Observable<Any>) {
        closeClicks.subscribe { (events as SingleLiveEvent).value = BackEvent }.addTo(disposables)
        plusDetailsClicks.subscribe { (events as SingleLiveEvent).value = CloseEvent }.addTo(disposables)
    }

    fun formatWithPattern(pattern: String, date: LocalDate): String =
        date.format(DateTimeFormatter.ofPattern(pattern, locale))

    /**
     * When the formatter returns null, the bare value's toString is shown, without a currency.
     */
    fun formatPrice(price: LocalPrice): String = price.toFormattedPrice(locale) ?: price.value.toString()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
