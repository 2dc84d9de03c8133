package com.norvino.beneficiary.api.model

/**
 * The partner of a booking, named as the activity names it (newer voucher API).
 */
data class PartnerRedeem(val name: String)
