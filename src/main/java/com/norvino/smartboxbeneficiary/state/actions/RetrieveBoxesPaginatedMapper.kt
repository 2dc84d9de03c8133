/*
 * Enriches a page of boxes with experience details, plus booking details for booked stay boxes,
 * and then rebuilds the page. Each box becomes a Single. Boxes without a booking pass through
 * unchanged, while the others request experience details from ProductApi. The Singles are zipped
 * in input order, and BoxPageMapper builds the result from the original page and the new boxes.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.api.ProductApi
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.extensions.brand
import com.norvino.smartboxbeneficiary.extensions.isBooked
import com.norvino.smartboxbeneficiary.extensions.isStayBox
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Maps page of box to page of box with extra information
 *
 * @property language The language for the experience details request
 *
 */
internal class RetrieveBoxesPaginatedMapper(
    private val language: String
) : Function<BoxesActions.Page<Box>, Single<BoxesActions.Page<Box>>> {


    override fun apply(boxesPage: BoxesActions.Page<Box>): Single<BoxesActions.Page<Box>> {
        val singles = boxesPage.data.map {
            Log.d(
                "BoxesActions",
                "box(${it.id}) check if should request experience details and booking experienceId(${it.booking?.experienceId})"
            )

            // A box with no booking needs no request and is wrapped with Single.just.
            it.booking?.let { _ ->

                val brand = FirebaseRemoteConfiguration.brand
                val location = LanguageManager.location

                // A null productId is sent as an empty string. booking is already known to be
                // non-null inside this let.
                val experienceDetailsSingle = ProductApi(EndpointProvider.getEndpoint(NorvinoApplication.instance))
                    .getExperienceDetailsAsync(
                        it.productId ?: "",
                        it.booking!!.experienceId,
                        language,
                        brand,
                        location
                    )
                    .map(ExperienceDetailsMapper(it))

                // Booked stay boxes also fetch booking details, where retrieveBookingDetails
                // already turns API errors into a value. Experience errors become
                // UnavailableExperienceDetails, and BoxDetailsCombiner merges both results into
                // the box.
                if (it.isStayBox() && it.isBooked()) {
                    val bookingDetailsSingle = BoxesActions.retrieveBookingDetails(
                        it.voucherCode,
                        it.booking!!.partnerId,
                        it.booking!!.experienceId,
                        it.booking!!.startDate
                    )

                    experienceDetailsSingle
                        .flatMap(DecorateExperienceDetails)
                        .onErrorReturn(UnavailableExperienceDetails)
                        .zipWith(
                            bookingDetailsSingle,
                            BoxDetailsCombiner(it)
                        )
                } else {
                    // Other boxes fall back to BoxFallback(it) when the experience request or its
                    // mapping fails.
                    experienceDetailsSingle
                        .map(BoxExperienceMapper(it))
                        .onErrorReturn(BoxFallback(it))
                }
            } ?: Single.just(it)
        }

        // In RxJava 2, Single.zip over an empty list fails with NoSuchElementException, so an
        // empty page uses Single.just instead. zip keeps the input order, so the list lines up
        // with boxesPage.data.
        return (
                if (singles.isEmpty())
                    Single.just(emptyList<Box>())
                else
                    Single.zip(singles) { params -> params.toList() as List<Box> }
                )
            .map(BoxPageMapper(boxesPage))
    }
}
