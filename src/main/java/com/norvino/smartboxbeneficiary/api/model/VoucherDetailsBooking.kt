/*
 * Experience and partner of a booking, dated with a LocalDateTime rather than a plain date.
 */
package com.norvino.smartboxbeneficiary.api.model

import org.threeten.bp.LocalDateTime

data class VoucherDetailsBooking(
    val experience: ExperienceRedeem,
    val partner: PartnerRedeem,
    val date: LocalDateTime
)
