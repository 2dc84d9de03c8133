package com.norvino.smartboxbeneficiary.views.pushnotificationdialog.models

import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kotlinx.android.parcel.Parcelize

/**
 * Resources that PushNotificationDialog shows for one booking state.
 */
@Parcelize
data class PushNotificationDialogResources(
    @ColorRes val backgroundColorId: Int,
    @StringRes val titleId: Int,
    @DrawableRes val confirmedLabelBackgroundId: Int,
    @DrawableRes val confirmedLabelIconId: Int,
    @StringRes val statusTextId: Int,
    @StringRes val textId: Int
) : Parcelable
