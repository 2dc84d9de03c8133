/*
 * Turns clicks on the upsell personal details screen into booking actions. Book and price
 * breakdown clicks are merged into one throttled stream. A book click saves the updated activity
 * booking and user info, and starts a coroutine that sends the voucher code, checkout details,
 * share-info choice, locale and ticket details to the injected tracker. It then moves the state
 * holder to an edit or confirm booking state. The share-info toggle is kept in a private LiveData
 * that the book flow reads when the click happens, and both subscriptions are added to disposables
 * from the base form view model.
 */
package booking.checkout.upsellpersonaldetails

import checkout.CheckoutRepository as ApiConfig
import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import booking.checkout.base.BaseFormInputViewModel
import app.strings.RemoteConfigSource
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import repository.BookingCheckoutRepository as BookingDetails
import interactor.BookingInteractor
import kotlinx.coroutines.launch
import com.norvino.smartboxbeneficiary.system.LanguageManager
import mapper.DetailsMapper
import result.ApiResult
import ok.PaymentOptions
import org.koin.android.ext.android.inject
import params.UpsellBookingParams
import reactive.throttleClicks
import remoteconfig.formattedTotal
import repository.BookingCheckoutRepository as SearchParams
import state.LiveState
import analytics.AnalyticsTracker as ScreenTracker
import upsell.UpsellRepository
import io.reactivex.rxkotlin.addTo
import vouchers.GetSelectedVoucherUseCase
import io.reactivex.Observable

/**
 * View model of the upsell personal details screen.
 */
open class UpsellPersonalDetailsViewModel(application: Application) :
    BaseFormInputViewModel(application) {

    /**
     * Each injected dependency is a Koin lazy delegate, resolved from the Application on first
     * access rather than at construction.
     */
    private val userAccountRepository: ApiConfig by (getApplication() as Application).inject()
    /**
     * Holds the last share-info toggle value and stays null until bindShareInformation has
     * delivered one.
     */
    private val shareInfoLiveData = MutableLiveData<Boolean>()
    private val upsellRepository: UpsellRepository by (getApplication() as Application).inject()
    private val priceBreakdownSource: ScreenTracker by (getApplication() as Application).inject()
    private val localeProvider = LanguageManager
    private val priceFormatter: RemoteConfigSource by (getApplication() as Application).inject()
    private val paymentInteractor: GetSelectedVoucherUseCase by (getApplication() as Application).inject()
    private val bookingInteractor: BookingInteractor by (getApplication() as Application).inject()
    /**
     * Same repository type as bookingDetails; this one saves the checkout details, the other one
     * reads them.
     */
    private val searchParams: SearchParams by (getApplication() as Application).inject()
    private val paymentOptions: PaymentOptions by (getApplication() as Application).inject()
    private val bookingDetails: BookingDetails by (getApplication() as Application).inject()

    /**
     * Fires once per price breakdown click, because that click maps to the CLOSE_CLICKED value.
     */
    val closeEvent = SingleLiveEvent<Unit>()

    /**
     * Returns the formatted total
     *
     * @return Total as String
     */
    fun getFormattedTotal(): String {
        // Delegates to formattedTotal on the injected RemoteConfigSource; nothing is cached here.
        return priceFormatter.formattedTotal()
    }

    /**
     * Returns the email from the user profile, or an empty string if there is none
     *
     * @return
     */
    suspend fun getUserEmail(): String = userAccountRepository.getUserProfile()?.email.orEmpty()

    /**
     * Merges the book and price breakdown clicks and handles every emission: a book click
     * proceeds with the booking, a price breakdown click emits [closeEvent]
     *
     * @param bookClick
     * @param priceBreakdownClick
     * @param onNext callback invoked for every merged click before it is handled
     */
    fun bindClicks(
        bookClick: Observable<Unit>,
        priceBreakdownClick: Observable<Unit>,
        onNext: () -> Unit
    ) {
        Observable.merge(
            listOf(
                bookClick.map { BOOK_CLICKED },
                priceBreakdownClick.map { PRICE_BREAKDOWN_CLICKED }
            )
        )
            .throttleClicks()
            .doOnNext { onNext.invoke() }
            .subscribe({ ifBookClicked ->
                when (ifBookClicked) {
                    CLOSE_CLICKED -> closeEvent.setValue(Unit)
                    BOOK_CLICKED -> {
                        // When no updated booking is returned, nothing is saved or tracked, but
                        // the state change below still happens.
                        getUpdatedActivityBooking()?.let { bookableActivity ->
                            viewModelScope.launch {
                                // The coroutine is not awaited, so saving and the state change are
                                // not ordered after the tracking call; any exception thrown inside
                                // it is caught here.
                                try {
                                    val paymentInformation = paymentInteractor.execute()
                                    // A failed listing request yields null, which makes
                                    // activityTicketDetails null instead of stopping the tracking.
                                    val activityListing = when (val result = bookingInteractor.getActivityListing()) {
                                        is ApiResult.ApiSuccess -> result.data
                                        is ApiResult.ApiFailure -> null
                                    }
                                    val terminateReservation = bookableActivity.detailedActivity
                                    val getMedia = paymentInformation.voucherCode
                                    val post = bookingDetails.checkoutDetailsData
                                    // A null value (toggle never emitted) counts as false, the
                                    // same as an explicit false.
                                    val shareInfo = shareInfoLiveData.value == true
                                    val locale = localeProvider.selectedLocale

                                    val activityTicketDetails = activityListing?.let {
                                        // Availability is looked up by the activity id and the
                                        // listing's product id; if none is found, the mapper gets
                                        // null date availability.
                                        DetailsMapper.toTicketDetails(
                                            it,
                                            paymentInformation,
                                            paymentOptions.findAvailability(
                                                terminateReservation.activityId,
                                                it.product.id
                                            )?.dateAvailability
                                        )
                                    }

                                    priceBreakdownSource.track(
                                        UpsellBookingParams(
                                            getMedia,
                                            post,
                                            true,
                                            shareInfo,
                                            locale,
                                            activityTicketDetails
                                        )
                                    )
                                } catch (ex: Exception){}
                            }
                            // Update interactor with the selected activity
                            searchParams.saveCheckoutDetails(bookableActivity)
                            // The user info comes from the same updated booking that was just
                            // saved.
                            saveUserInfo(bookableActivity.userInfo)
                        }

                        // A null result from isBookingEditable() is treated like false and leads
                        // to ConfirmBooking.
                        if (isBookingEditable() == true) {
                            getStateHolder().setState(LiveState.EditBooking())
                        } else {
                            getStateHolder().setState(LiveState.ConfirmBooking())
                        }
                    }
                }
            }, {
                // After an error the merged subscription ends, so later clicks are no longer
                // handled.
                Logger.error(
                    "UpsellPersonalDetailsViewModel",
                    "There was an error in the merge of termsClick and bookClick",
                    it
                )
            })
            .addTo(disposables)

    }

    /**
     * Binds the answer of the toggle to the live data when it is clicked
     *
     * @param shareInfoLiveToggle
     */
    fun bindShareInformation(shareInfoLiveToggle: Observable<Boolean>) {
        // postValue applies the value later on the main thread, so a read made right after may
        // still see the previous value.
        shareInfoLiveToggle.subscribe({ shareInfoLiveData.postValue(it) }, {
            Logger.error("UpsellPersonalDetailsViewModel", "error in shareInfo", it)
        })
            .addTo(disposables)
    }

    companion object {
        /**
         * PRICE_BREAKDOWN_CLICKED and CLOSE_CLICKED share the value 2, so the when in bindClicks
         * handles a price breakdown click through its CLOSE_CLICKED branch.
         */
        private const val PRICE_BREAKDOWN_CLICKED = 2
        private const val CLOSE_CLICKED = 2
        private const val BOOK_CLICKED = 1
    }

}
