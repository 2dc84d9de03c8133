/*
 * Converts an API experience-details payload into the app's ExperienceDetails state object for one
 * box, first logging the box id, voucher code and raw payload. Scalar fields are copied as they
 * are, while components, partner and images go through per-item conversions.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.api.model.ExperienceDetails as APIExperienceDetails
import com.norvino.smartboxbeneficiary.extensions.models.api.toPartner
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.Experience
import com.norvino.smartboxbeneficiary.state.states.ExperienceDetails
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.system.utilities.Log

import io.reactivex.functions.Function

internal class ExperienceDetailsMapper(private val box: Box) :
        Function<APIExperienceDetails, ExperienceDetails> {

    override fun apply(experienceDetails: APIExperienceDetails): ExperienceDetails {
        Log.d("BoxesActions",
                "box(${box.id}) " +
                        " getExperienceDetailsAsync box.voucherCode(${box.voucherCode})" +
                        " ExperienceDetails($experienceDetails)")

        return ExperienceDetails(
                id = experienceDetails.id,
                name = experienceDetails.name,
                description = experienceDetails.description,
                averageRating = experienceDetails.averageRating,
                reviewsNumber = experienceDetails.reviewsNumber,
                isReservable = experienceDetails.isReservable,
                components = experienceDetails.components.map {
                    // Each component becomes an Experience of type COMPONENT that carries the
                    // component's name and the parent experience's id.
                    Experience(id = experienceDetails.id,
                            name = it.name,
                            type = Experience.Type.COMPONENT)
                },
                partner = experienceDetails.partner.toPartner(),
                peopleNumber = experienceDetails.peopleNumber,
                images = (experienceDetails.images ?: emptyArray()).map {
                    // A null image array is treated as empty, so images is always a list. For
                    // example, three API images give three ItemImage entries built from their
                    // urls.
                    ItemImage(it.url)
                }
        )
    }
}
