/*
 * Converts a detailed activities API response into PaginatedActivities whose entries are fully
 * populated Activity objects, and copies the paging data unchanged. apply does the mapping inside
 * flatMap, and private helpers turn the partner, images and experiences of each activity into
 * state objects. Experiences come out as one flat list in which each experience's components are
 * followed by a separator entry. An upstream error skips the mapping and reaches the subscriber
 * unchanged.
 */
package com.norvino.smartboxbeneficiary.state.transformers

import com.norvino.smartboxbeneficiary.api.model.ActivityWithLocation_partner
import com.norvino.smartboxbeneficiary.api.model.DetailedProductActivitiesLocation
import com.norvino.smartboxbeneficiary.api.model.Experience
import com.norvino.smartboxbeneficiary.api.model.Image
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.Coordinates
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.state.states.PaginatedActivities
import com.norvino.smartboxbeneficiary.state.states.Partner
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

/**
 * Reactive transformer to transform an api call DetailedProductActivitiesLocation into PaginatedActivities
 */
class DetailedProductActivitiesLocationToPaginatedActivitiesTransformer : SingleTransformer<DetailedProductActivitiesLocation, PaginatedActivities> {
    /**
     * Each activity is given status LOADED, and its coordinates come from the partner's latitude
     * and longitude, so they match the Partner built by transformPartner. Rating and reviews are
     * narrowed with toFloat and toInt. The data array keeps the response order and has the same
     * length as the response's data.
     */
    override fun apply(upstream: Single<DetailedProductActivitiesLocation>): SingleSource<PaginatedActivities> =
            upstream
                    .flatMap { detailedActivities ->
                        Single.just(
                                PaginatedActivities(
                                        paging = detailedActivities.paging,
                                        data = detailedActivities.data.map { activity ->
                                            Activity(
                                                    id = activity.id,
                                                    status = Activity.Status.LOADED,
                                                    name = activity.name,
                                                    coordinates = Coordinates(
                                                            latitude = activity.partner.latitude,
                                                            longitude = activity.partner.longitude
                                                    ),
                                                    peopleNumber = activity.peopleNumber,
                                                    averageRating = activity.averageRating.toFloat(),
                                                    reviewsNumber = activity.reviewsNumber.toInt(),
                                                    isReservable = activity.isReservable,
                                                    images = transformImages(images = activity.images),
                                                    experiences = transformExperience(experiences = activity.experiences),
                                                    partner = transformPartner(partner = activity.partner)
                                            )
                                        }.toTypedArray()
                                )
                        )
                    }

    /**
     * Copies the id, city, region and position fields of the partner one for one.
     */
    private fun transformPartner(partner: ActivityWithLocation_partner) = Partner(
            id = partner.id,
            city = partner.city,
            regionName = partner.regionName,
            longitude = partner.longitude,
            latitude = partner.latitude
    )

    /**
     * Keeps only the url of each image, in order. An empty array gives an empty list.
     */
    private fun transformImages(images: Array<Image>) = images.map { image ->
        ItemImage(url = image.url)
    }

    /**
     * Each component becomes an Experience carrying its parent experience's id. For example,
     * experience A with components x and y, followed by B with z, gives [A:x, A:y, A:separator,
     * B:z, B:separator]. An experience with no components still adds its separator, and an empty
     * array gives an empty list.
     */
    private fun transformExperience(experiences: Array<Experience>) = experiences.map { experience ->
        val components = experience.components.map { component ->
            com.norvino.smartboxbeneficiary.state.states.Experience(
                    id = experience.id,
                    name = component.name
            )
        }.toMutableList()
        // The separator has an empty name and is added after every experience, including the last.
        // It comes after that experience's components and carries the same id.
        components.add(
                com.norvino.smartboxbeneficiary.state.states.Experience(id = experience.id, type = com.norvino.smartboxbeneficiary.state.states.Experience.Type.SEPARATOR, name = "")
        )
        // A read-only list is returned for each experience, and flatten then joins these lists in
        // order.
        components.toList()
    }.flatten()
}
