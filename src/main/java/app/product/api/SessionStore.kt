package app.product.api

import com.norvino.beneficiary.api.model.UpcomingExperience
import com.norvino.smartboxbeneficiary.api.infrastructure.ApiClient

/** The newer voucher calls of the booking search, made as the logged-in user; each blocks. */
class SessionStore(basePath: String) : ApiClient(basePath) {

    /** The experience booked with the voucher [id], with its booking. */
    fun getUpcomingExperience(id: String, country: String): UpcomingExperience =
        request("GET", "voucher/$id/upcoming", query = mapOf("country" to country), returnType = UpcomingExperience::class.java)!!
}
