package usecase

import com.norvino.smartboxbeneficiary.services.favourites.IFavouritesService
import repository.BookingCheckoutRepository

/**
 * Whether an activity of the box that the checkout books is among the user's favourites.
 */
class ProductNavigator(
    private val favouritesService: IFavouritesService,
    private val checkoutRepository: BookingCheckoutRepository
) {
    operator fun invoke(activityId: String): Boolean {
        val productId = checkoutRepository.checkoutDetailsData?.detailedActivity?.product?.id ?: return false
        return favouritesService.getFavouritesList(productId).blockingGet().data.any { it.id == activityId }
    }
}
