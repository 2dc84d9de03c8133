/*
 * Required id, ThreeTenBP LocalDateTime with no zone, partner and experience.
 */
package com.norvino.smartboxbeneficiary.api.model

import org.threeten.bp.LocalDateTime

data class VoucherRedeem(
    val id: String,
    val date: LocalDateTime,
    val partner: PartnerRedeem,
    val experience: ExperienceRedeem,
)
