/*
 * Parcelable key for an activity within a box, optionally tied to a product.
 */
package com.norvino.smartboxbeneficiary.models.box

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FullActivityId(val boxId: String, val productId: String?, val activityId: String): Parcelable
