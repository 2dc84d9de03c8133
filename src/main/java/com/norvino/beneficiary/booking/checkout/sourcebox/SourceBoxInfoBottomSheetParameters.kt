package com.norvino.beneficiary.booking.checkout.sourcebox

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The box a Plus booking is paid with (its id, title and picture) and the box it is given for. */
@Parcelize
data class SourceBoxInfoBottomSheetParameters(
    val sourceBoxId: String,
    val sourceBoxTitle: String?,
    val giftedBoxTitle: String?,
    val imageUrl: String?
) : Parcelable
