/*
 * Builds the screen state for the selected voucher's options menu and turns button taps into
 * analytics events plus one-shot navigation events. getVoucherInfo is meant to run first. It loads
 * the selected voucher and stores its code and location id for the click handlers. It then works
 * out which options to show from feature flags and voucher properties, and writes the result into
 * stateFlow. Each click handler tracks an event tagged with a stored id, and most also emit a
 * VoucherOption on eventFlow from viewModelScope. Before getVoucherInfo has run, the stored ids
 * are null and events carry null.
 */
package taltara

import analyticssource.Source
import android.content.Context
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.norvino.beneficiary.domain.errors.NoVoucherSelectedException
import dateformat.DateFormatter
import favoritesanalytics.ViewFavoritesButtonClicked
import featuretoggle.AuthRepository
import featuretoggle.FeatureFlag
import hourglass.HourglassExpiryFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retailmode.IsInRetailModeUseCase
import specialbox.IsVoucherInSpecialBoxTypesListUseCase
import tracking.ScreenTracker
import voucheranalytics.ExchangeButtonClicked
import voucheranalytics.ExploreActivitiesButtonClicked
import voucheranalytics.HelpButtonClicked
import voucheranalytics.InfoButtonClicked
import voucheranalytics.TicketOptionButtonClicked
import vouchermodel.ActivityLocation
import vouchermodel.PromoCode
import cyrorel.VoucherOption
import cyrorel.TaltaRaState
import voucherusecases.GetSelectedVoucherUseCase
import voucherusecases.RequestVoucherProductUpdateUseCase

internal class TaltaRaViewModel(
  private val getSelectedVoucherUseCase: GetSelectedVoucherUseCase,
  private val hourglassUtil: HourglassExpiryFormatter,
  private val requestVoucherProductUpdateUseCase: RequestVoucherProductUpdateUseCase,
  private val analyticsHelper: ScreenTracker,
  private val isVoucherInSpecialBoxTypesListUseCase: IsVoucherInSpecialBoxTypesListUseCase,
  private val isInRetailModeUseCase: IsInRetailModeUseCase,
  private val featureToggleUseCase: AuthRepository
) : BaseViewModel<TaltaRaState, VoucherOption>(TaltaRaState()) {
  /**
   * Voucher code captured by getVoucherInfo; it is null until then and is sent as the boxId of the
   * favourites analytics event.
   */
  private var voucherId: String? = null

  private fun isExchangeAvailable(
    voucher: PromoCode
  ): Boolean {
    // Shown only when the voucher has an exchange id, has not been exchanged yet, and the exchange
    // flag is on.
    return voucher.exchangeId != null && !voucher.isExchanged
        && featureToggleUseCase.isEnabled(FeatureFlag.MORE_OPTIONS_EXCHANGE_FEATURE)
  }

  private fun isFavouritesAvailable(
    voucher: PromoCode, isSpecialVoucher: Boolean, isInRetailMode: Boolean
  ): Boolean {
    // All five conditions must hold: both favourites flags on, voucher not gifted, not a special
    // box type, and the app not in retail mode.
    return featureToggleUseCase.isEnabled(FeatureFlag.FAVOURITE_FEATURE)
        && featureToggleUseCase.isEnabled(FeatureFlag.MORE_OPTIONS_FAVOURITES_FEATURE)
        && !voucher.isGifted
        && !isSpecialVoucher
        && !isInRetailMode

  }

  private fun isFindExperiencesAvailable(
    voucher: PromoCode, isSpecialVoucher: Boolean
  ): Boolean {
    // The last clause passes when the location is missing or not natively bookable. A natively
    // bookable location also needs the native booking flag, so isNativeBookable true with that
    // flag off hides the option.
    return voucher.isGifted.not()
        && featureToggleUseCase.isEnabled(FeatureFlag.MORE_OPTIONS_FIND_EXPERIENCES_FEATURE)
        && isSpecialVoucher.not()
        && (voucher.location?.isNativeBookable != true ||
        featureToggleUseCase.isEnabled(FeatureFlag.NATIVE_BOOKING_FEATURE))
  }

  private fun isViewPassAvailable(): Boolean {
    return featureToggleUseCase.isEnabled(FeatureFlag.MORE_OPTIONS_VIEW_PASS_FEATURE)
  }

  fun onInfoButtonClicked() {
    analyticsHelper.track(InfoButtonClicked(boxId))
  }

  fun onHelpButtonClicked() {
    analyticsHelper.track(HelpButtonClicked(boxId))
  }

  fun onExchangeButtonClicked() {
    analyticsHelper.track(ExchangeButtonClicked(boxId))
    viewModelScope.launch {
      eventFlow.emit(VoucherOption.OptionFour)
    }
  }

  fun onExploreActivitiesButtonClicked() {
    analyticsHelper.track(ExploreActivitiesButtonClicked(boxId))
    viewModelScope.launch {
      // With no location nothing is emitted. NON_STAY locations lead to OptionThree and every
      // other type to OptionSix.
      val codeLocation = getSelectedVoucherUseCase().location ?: return@launch
      if (codeLocation.type == ActivityLocation.LocationType.NON_STAY) {
        eventFlow.emit(VoucherOption.OptionThree)
      } else {
        eventFlow.emit(VoucherOption.OptionSix)
      }
    }
  }

  fun onTicketOptionButtonClicked() {
    analyticsHelper.track(TicketOptionButtonClicked(boxId))
    viewModelScope.launch {
      eventFlow.emit(VoucherOption.OptionSeven)
    }

  }

  fun onViewFavoritesButtonClicked() {
    analyticsHelper.track(ViewFavoritesButtonClicked(to = Source.BOX_OPTIONS, boxId = voucherId))
    viewModelScope.launch {
      eventFlow.emit(VoucherOption.OptionFive)
    }
  }

  /**
   * Location id of the voucher, set by getVoucherInfo and attached to most click analytics events;
   * it is null before that or when the voucher has no location.
   */
  private var boxId: String? = null

  suspend fun getVoucherInfo(context: Context) {
    // withContext returns only after the launched product update child has also finished, so the
    // caller waits for both; a failure in that child cancels the whole block.
    withContext(Dispatchers.Default) {
      // Requests a product update in parallel with the retrieval of the current voucher.
      launch {
        requestVoucherProductUpdateUseCase()
      }
      try {
        // Retrieves the currently selected voucher.
        val voucher = getSelectedVoucherUseCase()
        // These fields are written on a Dispatchers.Default thread and later read by the click
        // handlers.
        voucherId = voucher.code
        boxId = voucher.location?.id
        val voucherExpiry = voucher.expiryDateTime
        val isSpecialBox = isVoucherInSpecialBoxTypesListUseCase(voucher)
        val isInRetailMode = isInRetailModeUseCase()
        // Initializes availability flags for various actions.
        val isFindExperiencesAvailable = isFindExperiencesAvailable(voucher, isSpecialBox)
        val isFavouritesAvailable = isFavouritesAvailable(voucher, isSpecialBox, isInRetailMode)
        val isExchangeAvailable = isExchangeAvailable(voucher)
        val isViewPassAvailable = isViewPassAvailable()


        // Retry loop that reads the current state, copies it with the voucher fields, and commits
        // only if no other writer replaced the state in between. Otherwise it re-reads, so fields
        // changed elsewhere are not overwritten by a stale copy.
        while (true) {
          val state = stateFlow.value
          val newState = state.copy(
            code = voucher.code,
            showExchange = isExchangeAvailable,
            expirationDate = voucherExpiry?.toLocalDate()?.let { DateFormatter.format(it) },
            expirationDateIcon = voucherExpiry?.let { hourglassUtil.getHourglassIcon(it.toLocalDate()) },
            expirationDateTooltip = voucherExpiry?.let {
              // The tooltip falls back to an empty string when there is no expiry, while the date
              // and icon stay null.
              hourglassUtil.formatExpiry(
                context, it
              )
            } ?: "",
            image = voucher.image.url,
            title = voucher.location?.name.orEmpty(),
            description = voucher.location?.address.orEmpty(),
            isRedeemed = voucher.isRedeemed,
            isActive = voucher.isActive,
            showFavorites = isFavouritesAvailable,
            showFindActivities = isFindExperiencesAvailable,
            showTicket = isViewPassAvailable,
          )
          if (stateFlow.compareAndSet(state, newState)) {
            break
          }
        }
      } catch (e: NoVoucherSelectedException) {
        // A missing selection becomes an OptionOne event instead of a state update; other
        // exceptions propagate to the caller.
        eventFlow.emit(VoucherOption.OptionOne)
      }
    }
  }


  fun onBackButtonClicked() {
    viewModelScope.launch {
      // Back is forwarded as OptionTwo, and no analytics event is tracked for it.
      eventFlow.emit(VoucherOption.OptionTwo)
    }
  }
}
