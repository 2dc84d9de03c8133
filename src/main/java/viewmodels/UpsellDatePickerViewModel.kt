/*
 * Drives the upsell date picker in one of two modes, chosen by the public constructor used: global
 * mode holds only an arrival date, while selection mode holds a stay whose nights are loaded from
 * UpsellRepository. Each stay change goes through updateSelection, which republishes the check-in,
 * the popover computed by popoverFor and whether the call-to-action is enabled. Clicks bound in
 * bindActions end the picker through leave: close hands back the values it opened with, and the
 * call-to-action hands back the current ones. The price breakdown is built from the current stay
 * only when asked for.
 */
package viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvino.beneficiary.data.vouchers.legacy.models.calendar.UpsellSelectionInformation
import com.norvino.beneficiary.data.vouchers.legacy.models.utils.calculatePrice
import com.norvino.beneficiary.data.vouchers.legacy.models.utils.checkAvailability
import com.norvino.beneficiary.data.vouchers.legacy.models.utils.extraNights
import com.norvino.beneficiary.data.vouchers.legacy.models.utils.selectedNights
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalPrice
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.vouchers.legacy.views.calendar.fragments.PopoverType
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.models.PriceBreakdownFragmentParameters
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.viewmodels.PriceBreakDownInfo
import com.norvino.smartboxbeneficiary.state.states.DateAvailability
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.threeten.bp.LocalDate
import upsell.UpsellRepository
import java.util.Locale

/**
 * The upsell date picker. Global: one arrival date, confirmed or left as it was. Selection: a stay
 * in an activity of the voucher's box, check-in then check-out, whose nights after the ones the
 * box includes are extra nights at the price the backend gives each; the hint under the calendar
 * tells what is wrong with the stay, the price breakdown shows what it costs.
 */
class UpsellDatePickerViewModel private constructor(
    application: Application,
    private var selection: UpsellSelectionInformation?,
    private val initialDate: LocalDate?,
    private val currentVoucherId: String?
) : AndroidViewModel(application), KoinComponent {

    /**
     * Selection mode: there is no initial date, so the check-in comes from the stay's
     * selectedStart.
     */
    constructor(application: Application, upsellInformation: UpsellSelectionInformation, currentVoucherId: String?) :
        this(application, upsellInformation, null, currentVoucherId)

    /**
     * Global mode: no stay, so popovers and price breakdowns are never produced.
     */
    constructor(application: Application, globalInformation: LocalDate?, currentVoucherId: String?) :
        this(application, null, globalInformation, currentVoucherId)

    /**
     * Resolved through Koin on first use.
     */
    private val upsellRepository: UpsellRepository by inject()
    private val disposables = CompositeDisposable()
    /**
     * Kept so that closing hands the host back the stay it opened with, whatever was picked since.
     */
    private val initialSelection = selection
    /**
     * Read by the call-to-action; updateSelection and setCheckInDate keep it equal to the check-in
     * shown.
     */
    private var checkInDate: LocalDate? = initialDate

    val locale: Locale = LanguageManager.selectedLocale ?: Locale.getDefault()

    /** What the host is told on leaving: the stay (selection) or the date (global) to keep. */
    val selectionUpdates: LiveData<Pair<UpsellSelectionInformation?, LocalDate?>> = SingleLiveEvent()

    /**
     * Stays false until init or a selection says otherwise.
     */
    val ctaEnabled: LiveData<Boolean> = MutableLiveData(false)

    /** The check-in shown, with the stay (selection mode) it belongs to. */
    val selectionChanges: LiveData<Pair<LocalDate?, UpsellSelectionInformation?>> = MutableLiveData(initialDate to selection)

    /**
     * Has no value until the first updateSelection, so global mode never emits one.
     */
    val popoverChanges: LiveData<PopoverType> = MutableLiveData()

    val priceBreakdownRequests: LiveData<PriceBreakdownFragmentParameters?> = SingleLiveEvent()

    /**
     * The stay is published at once, then again when its nights arrive. The loaded copy takes its
     * dates from the current selection, not from the stay passed in, so a check-in and check-out
     * picked while loading are kept.
     */
    init {
        selection?.let { stay ->
            updateSelection(stay)
            // Nights are asked for from tomorrow on.
            upsellRepository.withNights(stay, LocalDate.now().plusDays(1))
                .subscribe({ loaded ->
                    updateSelection(loaded.copy(selectedStart = selection?.selectedStart, selectedEnd = selection?.selectedEnd))
                }, { Logger.e(TAG, "nights of ${stay.activityId} not loaded", it) })
                .addTo(disposables)
        } ?: (ctaEnabled as MutableLiveData).setValue(initialDate != null)
    }

    /**
     * Close and the call-to-action both end in leave, but with the initial and the current values
     * respectively.
     */
    fun bindActions(closeClicks: Observable<Any>, ctaClicks: Observable<Any>, priceBreakdownClicks: Observable<Any>) {
        closeClicks.subscribe { leave(initialSelection, initialDate) }.addTo(disposables)
        ctaClicks.subscribe { leave(selection, checkInDate) }.addTo(disposables)
        // Only in selection mode; priceBreakdown yields null while check-in or check-out is
        // missing, and that null is still posted.
        priceBreakdownClicks.subscribe { selection?.let { (priceBreakdownRequests as SingleLiveEvent).value = priceBreakdown(it) } }
            .addTo(disposables)
    }

    /** The day picked in the simple calendar (global mode). */
    fun setCheckInDate(date: LocalDate?) {
        // Global mode only: the stay is published as null, and the call-to-action needs a date.
        checkInDate = date
        (selectionChanges as MutableLiveData).value = date to null
        (ctaEnabled as MutableLiveData).value = date != null
    }

    /** The stay picked in an upsell calendar: its check-in and check-out are kept, with the nights loaded here. */
    fun setUpsellInformation(upsellSelectionInformation: UpsellSelectionInformation) {
        // The current stay keeps its loaded data and only takes the picked dates. If nothing is
        // selected yet, the picked information itself becomes the base.
        val current = selection ?: upsellSelectionInformation
        updateSelection(current.copy(selectedStart = upsellSelectionInformation.selectedStart,
            selectedEnd = upsellSelectionInformation.selectedEnd))
    }

    /**
     * Posted as a single event, so a host that resubscribes does not see it twice.
     */
    private fun leave(stay: UpsellSelectionInformation?, date: LocalDate?) {
        (selectionUpdates as SingleLiveEvent).value = stay to date
    }

    /**
     * The one place where a stay becomes current; every observer of the picker is refreshed from
     * it.
     */
    private fun updateSelection(stay: UpsellSelectionInformation) {
        selection = stay
        checkInDate = stay.selectedStart
        (selectionChanges as MutableLiveData).value = stay.selectedStart to stay
        val popover = popoverFor(stay)
        (popoverChanges as MutableLiveData).value = popover
        (ctaEnabled as MutableLiveData).value = popover is PopoverType.RangeInstant || popover is PopoverType.RangeProvisional ||
            (stay.isBedBankActivity() && stay.selectedStart != null)
    }

    /**
     * Checks run in order and the first failing one decides the popover. Example: a box including
     * 2 nights with 1 night selected gives RangeMinimumNotSelected(2), before availability is ever
     * checked.
     */
    private fun popoverFor(stay: UpsellSelectionInformation): PopoverType {
        val start = stay.selectedStart ?: return if (stay.isBedBankActivity()) PopoverType.InstantlyBookable else PopoverType.RangeNotSelected
        val end = stay.selectedEnd ?: return PopoverType.TimedCheckOutNotSelected
        val nights = stay.selectedNights()
        // A missing duration counts as 0, so any selected range meets the minimum.
        val included = stay.bookingInformation.duration ?: 0
        if (nights.size < included) return PopoverType.RangeMinimumNotSelected(included)
        // Each selected night is wrapped with its availability status, and only those whose
        // dayStatus is UNAVAILABLE or UNKNOWN are kept.
        val unavailable = nights.map { night -> DateAvailability(night, checkAvailability(stay, night), checkAvailability(stay, night)) }
            .filter { it.dayStatus == DateAvailability.Status.UNAVAILABLE || it.dayStatus == DateAvailability.Status.UNKNOWN }
        return when {
            unavailable.size == 1 -> PopoverType.RangeUnavailableDate(unavailable)
            unavailable.size > 1 -> PopoverType.RangeUnavailableMultipleDates(unavailable)
            // Reached only when every night is bookable; one provisional night makes the whole
            // range provisional.
            nights.any { checkAvailability(stay, it) == DateAvailability.Status.PROVISIONAL } -> PopoverType.RangeProvisional(start, end)
            else -> PopoverType.RangeInstant(start, end)
        }
    }

    /**
     * Included nights are free, extra nights cost the sum of their night prices, and the
     * supplement appears only when its value is positive.
     */
    private fun priceBreakdown(stay: UpsellSelectionInformation): PriceBreakdownFragmentParameters? {
        val start = stay.selectedStart ?: return null
        val end = stay.selectedEnd ?: return null
        // Capped by the nights picked. Example: duration 2 with 3 nights gives 2, and duration 4
        // with 3 nights gives 3.
        val included = minOf(stay.bookingInformation.duration ?: 0, stay.selectedNights().size)
        val extra = stay.extraNights()
        val currency = stay.plusPrice.currencyCode
        // A night with no price counts as 0f. Example: two extra nights priced 40f and 50f plus
        // one unpriced night give 90f.
        val extraPrice = LocalPrice(extra.map { stay.nightPrices[it] ?: 0f }.sum(), currency)
        return PriceBreakdownFragmentParameters(
            title = stay.activityName,
            includedNights = PriceBreakDownInfo.IncludedNightsInfo(included, start, start.plusDays(included.toLong()), LocalPrice(0f, currency)),
            extraNights = extra.takeIf { it.isNotEmpty() }?.let { PriceBreakDownInfo.ExtraNightsInfo(it.size, it.first(), end, extraPrice) },
            plus = stay.plusPrice.takeIf { it.value > 0f }?.let { PriceBreakDownInfo.PlusInfo(it) },
            total = PriceBreakDownInfo.TotalInfo(stay.calculatePrice(), stay.peopleNumber, stay.selectedNights().size)
        )
    }

    override fun onCleared() {
        // Also disposes the nights request started in init if it has not answered yet.
        disposables.clear()
        super.onCleared()
    }

    companion object {
        /**
         * Tag for the log line written when nights fail to load.
         */
        private const val TAG = "UpsellDatePickerViewModel"
    }
}
