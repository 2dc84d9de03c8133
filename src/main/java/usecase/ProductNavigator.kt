package usecase

import com.norvino.smartboxbeneficiary.services.favourites.IFavouritesService
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import repository.BookingCheckoutRepository
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Whether an activity of the box that the checkout books is among the user's favourites. The
 * checkout (which holds this) is looked up when asked.
 */
class ProductNavigator(private val favouritesService: IFavouritesService) : KoinComponent {
    private val checkoutRepository: BookingCheckoutRepository by inject()

    /** Waits for the favourites without blocking: the service answers on the main thread. */
    suspend operator fun invoke(activityId: String): Boolean {
        val productId = checkoutRepository.checkoutDetailsData?.detailedActivity?.product?.id ?: return false
        return suspendCancellableCoroutine { continuation ->
            val request = favouritesService.getFavouritesList(productId).subscribe(
                { favourites -> continuation.resume(favourites.data.any { it.id == activityId }) },
                { continuation.resumeWithException(it) }
            )
            continuation.invokeOnCancellation { request.dispose() }
        }
    }
}
