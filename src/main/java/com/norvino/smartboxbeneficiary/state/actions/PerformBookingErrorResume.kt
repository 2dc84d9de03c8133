package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.api.infrastructure.ServerException
import com.norvino.smartboxbeneficiary.api.model.ExperienceRedeem
import com.norvino.smartboxbeneficiary.api.model.PartnerRedeem
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.CurrentActivityBooking
import com.norvino.smartboxbeneficiary.state.states.NorvinoState

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

import org.threeten.bp.LocalDateTime

import tw.geothings.rekotlin.StoreType

class PerformBookingErrorResume(
    private val box: Box,
    private val currentActivityBooking: CurrentActivityBooking,
    private val partnerId: PartnerRedeem,
    private val experienceId: ExperienceRedeem,
    private val date: LocalDateTime,
    private val store: StoreType<NorvinoState>
) : Function<Throwable, CompletableSource> {

    override fun apply(throwable: Throwable): CompletableSource {
        // Anything other than a ServerException gives a null status and falls through to the
        // last branch, which passes the error on as it is.
        return when ((throwable as? ServerException)?.statusCode) {
            // On a server error, check whether the booking was created anyway
            500 -> {
                // The lookup keys on the box's voucher code, the partner, the experience and the
                // full date-time. If the lookup itself fails, that error reaches the subscriber
                // instead.
                BoxesActions.retrieveBookingDetails(box.voucherCode, partnerId.id, experienceId.id, date)
                    .map(
                        BookingDetailsFallback(
                            box,
                            currentActivityBooking,
                            store,
                            throwable
                        )
                    )
                    .ignoreElement()
            }
            else -> Completable.error(throwable)
        }
    }
}
