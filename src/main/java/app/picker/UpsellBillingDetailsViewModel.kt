/*
 * Holds the state behind a billing-details form in a booking checkout flow. On construction it
 * reads the stored checkout details to prefill the country, the activity summary and a formatted
 * total price. Rx text and focus streams passed to the bind methods feed per-field LiveData and
 * per-field error messages. A review click copies the typed values into a new checkout details
 * object, saves it, stores the user credentials and fires an analytics event. Services are
 * resolved from Koin only when first used.
 */
package app.picker

import org.koin.android.ext.android.getKoin
import org.koin.mp.KoinPlatformTools
import app.checkout2.ActivityListing
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import checkout.CheckoutRepository as AuthService
import booking.checkout.base.BehaviourViewModel
import jm.ActivatableBehaviour
import booking.BookingService
import app.checkout2.CheckoutDetailsData
import app.checkout2.FormData
import app.checkout2.UserBillingDetailsInfo
import com.norvino.beneficiary.booking.checkout.sourcebox.SourceBoxInfoBottomSheetParameters
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo
import com.norvino.beneficiary.data.vouchers.legacy.models.authentication.toLegacy
import com.norvino.smartboxbeneficiary.extensions.storeUserCredentials
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import java.util.Locale
import kotlinx.coroutines.launch
import com.norvino.smartboxbeneficiary.system.LanguageManager
import app.checkout.ui.combineSeven
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import events.BillingReviewEvent as ProductNavigator
import result.ApiResult
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager as UserPreferences
import price.CheckoutPrice
import promo.PromoCode
import com.norvino.smartboxbeneficiary.R.string as StringResources
import rx.throttleClicks
import selection.BookingSelectionFactory
import analytics.AnalyticsTracker as ShopState
import state.LiveState
import analytics.AnalyticsTracker as ScreenTracker
import repository.BookingCheckoutRepository as UpsellDetails
import repository.BookingCheckoutRepository as UpsellSaver
import vouchers.GetSelectedVoucherUseCase
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo

class UpsellBillingDetailsViewModel(application: Application) :
  BehaviourViewModel(application) {

  private val userPreferences: UserPreferences
    get() = userPreferencesLazy.value

  /**
   * Each service is resolved from the application's Koin container inside a Lazy, so the lookup
   * runs on first use of the matching getter rather than at construction. A missing Koin
   * definition therefore fails only when that getter is first read.
   */
  private val userPreferencesLazy: Lazy<UserPreferences> =
    getApplication<Application>().getKoin().let { scope ->
      lazy(KoinPlatformTools.defaultLazyMode()) { scope.get<UserPreferences>(UserPreferences::class, null, null) }
    }

  private val billingDetailsUseCase: ScreenTracker
    get() = billingDetailsUseCaseLazy.value

  private val billingDetailsUseCaseLazy: Lazy<ScreenTracker> =
    getApplication<Application>().getKoin().let { scope ->
      lazy(KoinPlatformTools.defaultLazyMode()) { scope.get<ScreenTracker>(ScreenTracker::class, null, null) }
    }

  private val stringProvider: LanguageManager
    get() = stringProviderLazy.value

  private val stringProviderLazy: Lazy<LanguageManager> =
    getApplication<Application>().getKoin().let { scope ->
      lazy(KoinPlatformTools.defaultLazyMode()) { scope.get<LanguageManager>(LanguageManager::class, null, null) }
    }

  private val upsellDetails: UpsellDetails
    get() = upsellDetailsLazy.value

  private val upsellDetailsLazy: Lazy<UpsellDetails> =
    getApplication<Application>().getKoin().let { scope ->
      lazy(KoinPlatformTools.defaultLazyMode()) { scope.get<UpsellDetails>(UpsellDetails::class, null, null) }
    }

  private val upsellSaver: UpsellSaver
    get() = upsellSaverLazy.value

  private val upsellSaverLazy: Lazy<UpsellSaver> =
    getApplication<Application>().getKoin().let { scope ->
      lazy(KoinPlatformTools.defaultLazyMode()) { scope.get<UpsellSaver>(UpsellSaver::class, null, null) }
    }

  private val authService: AuthService
    get() = authServiceLazy.value

  private val authServiceLazy: Lazy<AuthService> =
    getApplication<Application>().getKoin().let { scope ->
      lazy(KoinPlatformTools.defaultLazyMode()) { scope.get<AuthService>(AuthService::class, null, null) }
    }

  private val bookingRepository: GetSelectedVoucherUseCase
    get() = bookingRepositoryLazy.value

  private val bookingRepositoryLazy: Lazy<GetSelectedVoucherUseCase> =
    getApplication<Application>().getKoin().let { scope ->
      lazy(KoinPlatformTools.defaultLazyMode()) {
        scope.get<GetSelectedVoucherUseCase>(GetSelectedVoucherUseCase::class, null, null)
      }
    }

  private val checkoutRepository: PromoCode
    get() = checkoutRepositoryLazy.value

  private val checkoutRepositoryLazy: Lazy<PromoCode> =
    getApplication<Application>().getKoin().let { scope ->
      lazy(KoinPlatformTools.defaultLazyMode()) { scope.get<PromoCode>(PromoCode::class, null, null) }
    }

  private val checkoutPrice: CheckoutPrice
    get() = checkoutPriceLazy.value

  private val checkoutPriceLazy: Lazy<CheckoutPrice> =
    getApplication<Application>().getKoin().let { scope ->
      lazy(KoinPlatformTools.defaultLazyMode()) { scope.get<CheckoutPrice>(CheckoutPrice::class, null, null) }
    }

  private val bookingService: BookingService
    get() = bookingServiceLazy.value

  private val bookingServiceLazy: Lazy<BookingService> =
    getApplication<Application>().getKoin().let { scope ->
      lazy(KoinPlatformTools.defaultLazyMode()) { scope.get<BookingService>(BookingService::class, null, null) }
    }

  /**
   * Single-shot events for the view, so a new observer does not get an old navigation or sheet
   * request again.
   */
  private val priceBreakdownEvents = SingleLiveEvent<Unit>()
  private val sourceBoxInfoEvents = SingleLiveEvent<SourceBoxInfoBottomSheetParameters>()

  private val analytics: ShopState by getApplication<Application>().getKoin().let { scope ->
    lazy(KoinPlatformTools.defaultLazyMode()) { scope.get<ShopState>(ShopState::class, null, null) }
  }

  /**
   * The first seven LiveData hold the raw form values pushed by the bind methods.
   * buildUpdatedBooking force-unwraps all seven, so each must have received a value before a
   * review or price-breakdown click.
   */
  private val billingSummary = MutableLiveData<ActivityListing.SelectedActivity>()
  private val firstName = MutableLiveData<String>()
  private val lastName = MutableLiveData<String>()
  private val addressOne = MutableLiveData<String>()
  private val addressTwo = MutableLiveData<String>()
  private val city = MutableLiveData<String>()
  private val postalCode = MutableLiveData<String>()
  private val countryCode = MutableLiveData<String>()
  private val countryPickerEvents = SingleLiveEvent<Unit>()

  /**
   * Each error holds a string resource id (mandatory_field) or null for no error, and the view
   * shows or clears it.
   */
  val firstNameError = MutableLiveData<Int?>()
  val lastNameError = MutableLiveData<Int?>()
  val addressOneError = MutableLiveData<Int?>()
  val cityError = MutableLiveData<Int?>()
  val postalCodeError = MutableLiveData<Int?>()
  val countryCodeError = MutableLiveData<Int?>()

  /**
   * Empty-string checks that feed allFieldsValid. addressTwo has none, so it is optional for
   * enabling the form.
   */
  private val firstNameNotEmpty: LiveData<Boolean> = firstName.map { it.isNotEmpty() }
  private val lastNameNotEmpty: LiveData<Boolean> = lastName.map { it.isNotEmpty() }
  private val addressOneNotEmpty: LiveData<Boolean> = addressOne.map { it.isNotEmpty() }
  private val cityNotEmpty: LiveData<Boolean> = city.map { it.isNotEmpty() }
  private val postalCodeNotEmpty: LiveData<Boolean> = postalCode.map { it.isNotEmpty() }
  private val countryCodeNotEmpty: LiveData<Boolean> = countryCode.map { it.isNotEmpty() }

  /**
   * Registered with the base class in init; its asLiveData stream is the seventh input to
   * allFieldsValid, so the form reads as valid only while that stream is true as well.
   */
  private val subscriptions = ActivatableBehaviour()

  val allFieldsValid: LiveData<Boolean> =
      combineSeven(
              firstNameNotEmpty,
              lastNameNotEmpty,
              addressOneNotEmpty,
              cityNotEmpty,
              postalCodeNotEmpty,
              countryCodeNotEmpty,
              subscriptions.asLiveData(),
      ).map {
        // True only when the six required fields are non-empty and the subscriptions flag is true;
        // one false input makes the whole result false.
        it.first && it.second && it.third && it.fourth && it.fifth && it.sixth && it.seventh
      }

  /**
   * Declared after countryCode and billingSummary because this initializer writes to both; placed
   * above them, it would write to fields that are still null. With no stored checkout details,
   * this holds null and countryCode and billingSummary stay unset.
   */
  private val billingDetailsAndCountry: MutableLiveData<Pair<UserBillingDetailsInfo, String?>> =
    MutableLiveData(
      upsellDetails.checkoutDetailsData?.let {
        val userBillingDetailsInfo: UserBillingDetailsInfo = it.userInfo.billingDetails
        Logger.d("UpsellBillingDetailsViewModel", "dataToDisplay userBillingDetailsInfo($userBillingDetailsInfo)")
        // A blank stored country falls back to stringProvider.location, so a user with no saved
        // country still gets a preselected one.
        countryCode.value =
          userBillingDetailsInfo.billingCountryCode.takeIf { it.isNotBlank() } ?: stringProvider.location

        billingSummary.value = it.detailedActivity
        val price = it.totalPrice
        // The price is formatted with the app's chosen locale, or the device default when none is
        // chosen; a null totalPrice gives a null second element.
        val userLocale = stringProvider.selectedLocale
          ?: Locale.getDefault()
        userBillingDetailsInfo to (price?.format(userLocale))
      },
    )

  init {
    addBehaviour(subscriptions)
  }

  /**
   * Field values go through postValue, so the text stream may emit on any thread. The error is
   * written with setValue, which LiveData allows only on the main thread, so focusChanges and
   * observable must deliver there.
   */
  fun bindFirstName(
    observable: Observable<String>,
    focusChanges: Observable<Boolean>
  ) {
    observable.subscribe {
        firstName.postValue(it)
      }.addTo(disposables)

    // combineLatest emits only after both streams have emitted once, so no error shows before the
    // first focus change. The error shows only while the field is unfocused and blank. For
    // example, leaving the field with "  " gives hasFocus false and isValid false, which sets
    // mandatory_field.
    val errorObservable = Observable.combineLatest<Boolean, Boolean, Boolean>(
        focusChanges,
        observable.map { it.isBlank().not() }
      ) { hasFocus, isValid ->
        !hasFocus && !isValid
    }

    errorObservable.subscribe(
        { firstNameError.value = if (it) StringResources.mandatory_field else null },
        { Logger.i("UpsellBillingDetailsViewModel", "error in firstName", it) },
      ).addTo(disposables)
  }

  /**
   * Same pattern as bindFirstName, applied to the last name field and its error.
   */
  fun bindLastName(
    observable: Observable<String>,
    focusChanges: Observable<Boolean>
  ) {
    observable.subscribe {
        lastName.postValue(it)
      }.addTo(disposables)

    val errorObservable =
      Observable.combineLatest<Boolean, Boolean, Boolean>(
        focusChanges,
        observable.map {
          it.isBlank().not()
        },
      ) { hasFocus, isValid ->
        !hasFocus && !isValid
      }

    errorObservable.subscribe(
        { lastNameError.value = if (it) StringResources.mandatory_field else null },
        { Logger.i("UpsellBillingDetailsViewModel", "error in lastName", it) },
      ).addTo(disposables)
  }

  /**
   * Same pattern as bindFirstName, applied to the city field and its error.
   */
  fun bindCity(
    observable: Observable<String>,
    focusChanges: Observable<Boolean>
  ) {
    observable.subscribe {
        city.postValue(it)
      }.addTo(disposables)

    val errorObservable =
      Observable.combineLatest<Boolean, Boolean, Boolean>(
        focusChanges,
        observable.map {
          it.isBlank().not()
        },
      ) { hasFocus, isValid ->
        !hasFocus && !isValid
      }

    errorObservable.subscribe(
        { cityError.value = if (it) StringResources.mandatory_field else null },
        { Logger.i("UpsellBillingDetailsViewModel", "error in city", it) },
      ).addTo(disposables)
  }

  /**
   * Same pattern as bindFirstName, applied to the postal code field and its error.
   */
  fun bindPostalCode(
    observable: Observable<String>,
    focusChanges: Observable<Boolean>
  ) {
    observable.subscribe {
        postalCode.postValue(it)
      }.addTo(disposables)

    val errorObservable =
      Observable.combineLatest<Boolean, Boolean, Boolean>(
        focusChanges,
        observable.map {
          it.isBlank().not()
        },
      ) { hasFocus, isValid ->
        !hasFocus && !isValid
      }

    errorObservable.subscribe(
        { postalCodeError.value = if (it) StringResources.mandatory_field else null },
        { Logger.i("UpsellBillingDetailsViewModel", "error in postalCode", it) },
      ).addTo(disposables)
  }

  /**
   * Same pattern as bindFirstName, applied to the first address line and its error.
   */
  fun bindAddressOne(
    observable: Observable<String>,
    focusChanges: Observable<Boolean>
  ) {
    observable.subscribe {
        addressOne.postValue(it)
      }.addTo(disposables)

    val errorObservable =
      Observable.combineLatest<Boolean, Boolean, Boolean>(
        focusChanges,
        observable.map {
          it.isBlank().not()
        },
      ) { hasFocus, isValid ->
        !hasFocus && !isValid
      }

    errorObservable.subscribe(
        { addressOneError.value = if (it) StringResources.mandatory_field else null },
        { Logger.i("UpsellBillingDetailsViewModel", "error in addressOne", it) },
      ).addTo(disposables)
  }

  /**
   * Only the value is tracked; the second address line has no focus stream and no error.
   */
  fun bindAddressTwo(
    observable: Observable<String>
  ) {
    observable.subscribe {
        addressTwo.postValue(it)
      }.addTo(disposables)
  }

  /**
   * A null argument keeps the current country, and any non-null argument (even blank) replaces it.
   * The error is set only when the argument is null or blank and the stored value is also blank.
   * For example, null with a stored "FR" clears the error, while "" replaces the value with "" and
   * shows mandatory_field.
   */
  fun updateCountryCode(newCountryCode: String?) {
    newCountryCode?.let { countryCode.value = it }

    val errorMessage =
      when {
        newCountryCode.isNullOrBlank() -> {
          if (countryCode.value.isNullOrBlank()) {
            StringResources.mandatory_field
          } else {
            null
          }
        }
        else -> null
      }
    countryCodeError.value = errorMessage
  }

  /**
   * Returns null when no checkout details are stored. Otherwise it copies the stored details,
   * replacing only the seven billing fields with the current form values, so every other stored
   * field is kept.
   */
  private fun buildUpdatedBooking(): CheckoutDetailsData? {
    Logger.d("UpsellBillingDetailsViewModel", "getUpdatedCurrentActivityBooking")
    return upsellDetails.checkoutDetailsData?.let { details ->
      val userBillingDetailsInfo =
        details.userInfo.billingDetails.copy(
          firstName = firstName.value!!,
          lastName = lastName.value!!,
          addressOne = addressOne.value!!,
          addressTwo = addressTwo.value!!,
          city = city.value!!,
          postalCode = postalCode.value!!,
          billingCountryCode = countryCode.value!!,
        )
      val updatedUserInfo = details.userInfo.copy(billingDetails = userBillingDetailsInfo)
      details.copy(userInfo = updatedUserInfo)
    }
  }

  /**
   * Starts the credential update in a coroutine, then saves the checkout details right away, so
   * the save does not wait for the credential update.
   */
  private fun applyBooking(activityBooking: CheckoutDetailsData) {
    saveBillingDetails(activityBooking.userInfo)
    upsellSaver.saveCheckoutDetails(activityBooking)
  }

  /**
   * Runs in viewModelScope, so it is cancelled if the ViewModel is cleared. It writes credentials
   * only when a user profile exists and has a non-null token; otherwise the billing data is not
   * persisted here.
   */
  private fun saveBillingDetails(formData: FormData?) {
    viewModelScope.launch {
      val updatedUserInfo = formData ?: return@launch

      authService.getUserProfile()?.takeIf { it.token != null }?.let { authToken ->
        storeUserCredentials(
          FullUserInfo(
            FullUserInfo.toLegacy(updatedUserInfo),
            authToken,
          ),
        )
      }
    }
  }

  fun bindClicks(
    reviewButtonClick: Observable<Unit>,
    priceBreakdownClick: Observable<Unit>,
    onNext: () -> Unit,
  ) {
    // Both buttons are merged into one stream and tagged 0 (review) or 1 (price breakdown), so one
    // throttle and one error handler cover both.
    val bookActivityClicks =
      Observable
        .merge(
          listOf(
            reviewButtonClick.map { 0 },
            priceBreakdownClick.map { 1 },
          ),
        )

    // onNext runs for every click that passes the throttle, before the click is handled, even when
    // no booking can be built. An exception in the success handler reaches the error handler,
    // which ends this subscription, so later clicks are ignored.
    bookActivityClicks
        .throttleClicks()
        .doOnNext { onNext() }
        .subscribe(
          {
            when (it) {
              0 -> {
                // For a review click, the booking is saved, an analytics event is started in a
                // coroutine, and ReviewClicked is emitted at once. The state change does not wait
                // for, and is not affected by, the tracking work.
                val updatedCurrentActivityBooking = buildUpdatedBooking()
                updatedCurrentActivityBooking?.let { booking ->
                  applyBooking(booking)
                  viewModelScope.launch {
                    try {
                      val selectedVoucher = bookingRepository.execute()
                      // A failed load gives a null activity, which makes productSelection null
                      // while the event is still tracked.
                      val selectedActivity = when (val r = checkoutRepository.load()) {
                        is ApiResult.ApiFailure -> null
                        is ApiResult.ApiSuccess -> r.data
                      }
                      val checkoutDetails = upsellDetails.checkoutDetailsData
                      val ab = billingDetailsUseCase
                      val activityId = selectedVoucher.activityId
                      val prices = checkoutPrice.fetch()
                      val productSelection = selectedActivity?.let { activity ->
                        BookingSelectionFactory.create(
                          activity,
                          selectedVoucher,
                          bookingService.findPrice(
                            checkoutDetails?.voucher?.code,
                            activity.product.id
                          )
                            ?.availability
                        )
                      }
                      val currencyFormat = stringProvider.selectedLocale
                      // Any exception from the voucher, price or booking lookups skips tracking
                      // only; the save and the ReviewClicked emit have already happened.
                      ab.track(
                        ProductNavigator(
                          activityId,
                          prices,
                          currencyFormat,
                          productSelection
                        )
                      )
                    } catch (e: Exception) {
                      // Failures here are ignored
                    }
                  }
                  getStateHolder().emit(LiveState.ReviewClicked())
                }
              }
              1 -> {
                // The booking is built only to check that checkout details exist; it is not saved.
                // The event fires only when buildUpdatedBooking returns non-null.
                buildUpdatedBooking()?.let { priceBreakdownEvents.value = Unit }
              }
            }
          },
          {
            Logger.e("UpsellBillingDetailsViewModel", "There was an error on handle reviewButtonClick", it)
          },
        ).addTo(disposables)
  }

  /**
   * Each throttled click fires one picker event. The chosen country comes back through
   * updateCountryCode.
   */
  fun bindCountryCode(countryPickerClick: Observable<Unit>) {
    countryPickerClick
        .throttleClicks()
        .subscribe(
          { countryPickerEvents.call() },
          { Logger.w("UpsellBillingDetailsViewModel", "There was an error on countryPickerClick", it) },
        ).addTo(disposables)
  }

    /**
     * Only logs. No form value is written to or read from the bundle, so the form state lives only
     * as long as this ViewModel.
     */
    override fun restoreInstanceState(bundle: Bundle?) {
    Logger.d("UpsellBillingDetailsViewModel", "restoreInstanceState")
  }

    override fun saveInstanceState(bundle: Bundle?) {
    Logger.d("UpsellBillingDetailsViewModel", "saveInstanceState")
  }

  /**
   * Each getter exposes the mutable holder as read-only LiveData, so the view can observe a value
   * but cannot set it.
   */
  fun getCountryCodeLiveData(): LiveData<String> = countryCode

  fun getCountryPickerEventsLiveData(): LiveData<Unit> = countryPickerEvents

  fun getBillingSummaryLiveData(): LiveData<ActivityListing.SelectedActivity> = billingSummary

  fun getBillingDetailsAndCountryLiveData(): LiveData<Pair<UserBillingDetailsInfo, String?>> =
    billingDetailsAndCountry

  fun getPriceBreakdownEventsLiveData(): LiveData<Unit> = priceBreakdownEvents

  companion object
}
