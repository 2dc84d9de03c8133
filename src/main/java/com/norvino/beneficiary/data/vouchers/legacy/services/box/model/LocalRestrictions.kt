package com.norvino.beneficiary.data.vouchers.legacy.services.box.model

/** An activity's restrictions, one sentence each. */
data class LocalRestrictions(val restrictions: List<String>)
