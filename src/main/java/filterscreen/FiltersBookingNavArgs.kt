package filterscreen

import android.os.Bundle
import androidx.navigation.NavArgs
import com.norvino.beneficiary.domain.booking.activity.model.ActivityType

/**
 * The arguments of the filters destination, as the Navigation directions put them in the bundle
 * ("activityType", an enum, so serialized).
 */
data class FiltersBookingNavArgs(private val activityType: ActivityType) : NavArgs {

    /** The view (list or map) whose filters are shown. */
    fun filters(): ActivityType = activityType

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FiltersBookingNavArgs {
            bundle.classLoader = FiltersBookingNavArgs::class.java.classLoader
            @Suppress("DEPRECATION")
            val activityType = bundle.getSerializable("activityType") as? ActivityType
                ?: throw IllegalArgumentException("Argument \"activityType\" is missing or not an ActivityType")
            return FiltersBookingNavArgs(activityType)
        }
    }
}
