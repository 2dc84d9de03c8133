package activity

import androidx.annotation.DrawableRes
import app.experience.BookingDetails2
import com.google.android.gms.maps.model.LatLng
import com.norvino.smartboxbeneficiary.api.model.BookingAvailability
import kx.Price2

/** The activities of the booking search. */
object ActivityListing {

    /**
     * An activity that a search found, as its list and its map show it: where it takes place, its
     * category, rating and picture, whether it is a paid ("plus") one with its [price], and the
     * favourite heart it shows.
     */
    data class ActivityListItem(
        val id: String,
        val code: String,
        val title: String,
        val productId: String,
        val details: Details,
        val imageUrl: String?,
        val rating: Double,
        val reviewCount: Int,
        val isPlus: Boolean,
        val supplierId: String,
        val price: Price2? = null,
        @DrawableRes val favoriteIcon: Int? = null,
    ) {
        data class Details(val category: String, val location: Location)

        data class Location(val city: String, val region: String, val coordinates: LatLng)

        /** The activity as the user chose it, to be booked. */
        fun asSavedActivity() = SelectedActivity(
            id, code, title, productId, details.location.city, details.location.region, details.location.coordinates,
            details.category, imageUrl, rating, reviewCount, isPlus, supplierId,
        )
    }

    /** The activity the user chose, with its availability once asked for. */
    data class SelectedActivity(
        val id: String,
        val code: String,
        val title: String,
        val productId: String,
        val city: String,
        val region: String,
        val coordinates: LatLng,
        val category: String,
        val imageUrl: String?,
        val rating: Double,
        val reviewCount: Int,
        val isPlus: Boolean,
        val supplierId: String,
        val availability: BookingAvailability? = null,
    )

    /** An experience booked with a voucher. */
    data class ExperienceDetails(
        val id: String,
        val name: String,
        val description: String,
        val components: List<String>,
        val images: List<String>,
        val bookingDetails: BookingDetails2,
    )
}
