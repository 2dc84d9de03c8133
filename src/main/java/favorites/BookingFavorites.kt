package favorites

import com.norvino.smartboxbeneficiary.api.model.FavoriteActivity
import com.norvino.smartboxbeneficiary.services.favourites.IFavouritesService
import com.norvino.smartboxbeneficiary.system.LanguageManager
import errors.toApiError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import result.ApiResult
import voucher.GetSelectedVoucherUseCase

/**
 * The user's favourite activities of the open voucher's box, loaded from the backend once for the
 * box and kept up to date as hearts are toggled.
 */
class BookingFavoritesRepository(
    private val favouritesService: IFavouritesService,
    private val getSelectedVoucherUseCase: GetSelectedVoucherUseCase,
) {
    private var productId: String? = null
    private val ids = MutableStateFlow<List<String>?>(null)
    private val toggleMutex = Mutex()

    suspend fun ids(): List<String> = withContext(Dispatchers.IO) {
        val product = product()
        if (product != productId || ids.value == null) {
            ids.value = favouritesService.getFavouritesList(product).blockingGet().data.map { it.id }
            productId = product
        }
        ids.value!!
    }

    fun observeIds(): Flow<List<String>> = ids.filterNotNull()

    /** Adds the activity to the favourites, or takes it out if it is one. */
    suspend fun toggle(activityId: String) = withContext(Dispatchers.IO) { toggleMutex.withLock {
        val product = product()
        val current = ids()
        if (activityId in current) {
            favouritesService.removeFavourite(product, activityId).blockingAwait()
            ids.value = current - activityId
        } else {
            favouritesService.addFavourite(product, FavoriteActivity(activityId, LanguageManager.language.lowercase())).blockingAwait()
            ids.value = current + activityId
        }
    } }

    private fun product(): String =
        getSelectedVoucherUseCase.execute().location?.id ?: throw IllegalStateException("The open voucher has no box")
}

private suspend fun <T> result(block: suspend () -> T): ApiResult<T> =
    try {
        ApiResult.ApiSuccess(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiResult.ApiFailure(error = e.toApiError())
    }

/** The ids of the user's favourite activities of the box. */
class GetBookingFavoriteActivitiesUseCase(private val repository: BookingFavoritesRepository) {
    suspend operator fun invoke(): ApiResult<List<String>> = result { repository.ids() }
}

/** The ids of the user's favourite activities of the box, again at each change. */
class GetBookingFavoriteActivitiesFlowUseCase(private val repository: BookingFavoritesRepository) {
    suspend operator fun invoke(): ApiResult<Flow<List<String>>> = result {
        repository.ids()
        repository.observeIds()
    }
}

/** Whether the user has a favourite activity in the box, again at each change. */
class HasFavoriteActivityUseCase(private val repository: BookingFavoritesRepository) {
    suspend operator fun invoke(): ApiResult<Flow<Boolean>> = result {
        repository.ids()
        repository.observeIds().map { it.isNotEmpty() }
    }
}

/** Makes the activity a favourite, or no longer one. */
class ToggleBookingFavoriteActivityUseCase(private val repository: BookingFavoritesRepository) {
    suspend operator fun invoke(activityId: String): ApiResult<Unit> = result { repository.toggle(activityId) }
}
