/*
 * Holds one experience's details (rating, review count, reservability, components, partner,
 * optional people count and images) as a Parcelable value for Android bundles.
 */
package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ExperienceDetails(
        val id: String, val name: String, val description: String, val averageRating: Float,
        val reviewsNumber: Int, val isReservable: Boolean, val components: List<Experience>,
        val partner: Partner, val peopleNumber: String? = null, val images: List<ItemImage>? = null
) : Parcelable
