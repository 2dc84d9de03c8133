/*
 * Parcelable key naming an experience by its box and its experience id.
 */
package com.norvino.smartboxbeneficiary.models.box

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FullExperienceId(val boxId: String, val experienceId: String): Parcelable
