/*
 * Describes one dated, priced availability entry and turns status strings into a fixed set of
 * states. Only available and provisional entries count as bookable.
 */
package app.activity.model

import kx.Price2
import org.threeten.bp.LocalDate as ActivityDate

data class ActivityAvailabilityItem(
    val date: ActivityDate,
    val status: Status?,
    val price: Price2,
    val selectableStatus: Status?,
) {
    sealed class Status(val value: String) {
        object Available : Status("available")

        object Provisional : Status("provisional")

        object Unavailable : Status("unavailable")

        companion object {
            /**
             * Unknown strings and null both return null instead of throwing.
             */
            fun fromValue(value: String?): Status? {
                return when (value) {
                    "available" -> Available
                    "provisional" -> Provisional
                    "unavailable" -> Unavailable
                    else -> null
                }
            }
        }
    }

    /**
     * Reads only status, never selectableStatus, so a null status gives false.
     */
    fun isBookable(): Boolean {
        return status == Status.Available || status == Status.Provisional
    }
}
