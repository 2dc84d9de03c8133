package booking.filters

import app.filter.ActivityFilter
import booking.BookingRepository
import com.norvino.beneficiary.domain.booking.activity.model.ActivityType
import errors.toApiError
import model.SearchDates
import org.threeten.bp.LocalDate
import result.ApiResult
import searchcriteria.BookingSearchCriteriaRepository
import voucher.GetSelectedVoucherUseCase

/**
 * The filters of the current search (its list's and its map's alike): the options (facets) that
 * its activities offer, with the options the user chose.
 */
class GetBookingActivitiesFiltersUseCase(
    private val bookingRepository: BookingRepository,
    private val criteriaRepository: BookingSearchCriteriaRepository,
) {
    suspend operator fun invoke(type: ActivityType): ApiResult<Pair<ApiResult<List<ActivityFilter>>, List<ActivityFilter>>> {
        val facets = try {
            when (val page = bookingRepository.fetchActivitiesPage(bookingRepository.fetchSearchId(), 0, 0)) {
                is ApiResult.ApiFailure -> page
                is ApiResult.ApiSuccess -> ApiResult.ApiSuccess(page.data.facets)
            }
        } catch (e: IllegalStateException) {
            ApiResult.ApiFailure(error = e.toApiError())
        }
        return ApiResult.ApiSuccess(facets to criteriaRepository.saved.value.filters)
    }
}

/**
 * The chosen filters come in force: the criteria take them (a time slot also as the search's
 * days), and the open voucher's search is made again with them.
 */
class UpdateBookingActivitiesFiltersUseCase(
    private val bookingRepository: BookingRepository,
    private val criteriaRepository: BookingSearchCriteriaRepository,
    private val getSelectedVoucherUseCase: GetSelectedVoucherUseCase,
) {
    suspend operator fun invoke(filters: List<ActivityFilter>, startDate: String?, endDate: String?, type: ActivityType) {
        val dates = if (startDate != null && endDate != null) SearchDates(LocalDate.parse(startDate), LocalDate.parse(endDate)) else null
        criteriaRepository.update { it.copy(filters = filters, searchDates = dates) }
        val voucher = getSelectedVoucherUseCase.execute()
        val productId = voucher.location?.id ?: return
        val search = bookingRepository.createSearch(voucher.id, productId, null, criteriaRepository.saved.value)
        bookingRepository.saveSearchCriteria(search, type.type)
    }
}

/** No filter is chosen any more. */
class ResetBookingSelectedFiltersUseCase(private val criteriaRepository: BookingSearchCriteriaRepository) {
    operator fun invoke() {
        criteriaRepository.update { it.copy(filters = emptyList(), searchDates = null) }
    }
}
