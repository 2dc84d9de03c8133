package com.norvino.beneficiary.data.vouchers.legacy.models.authentication

import app.checkout2.FormData
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo
import com.norvino.smartboxbeneficiary.models.authentication.UserInfo

/** The guest of a checkout as the app stores its user (UserInfo), to fill the next checkout. */
fun FullUserInfo.Companion.toLegacy(formData: FormData): UserInfo =
    UserInfo(formData.firstName, formData.lastName, formData.email, formData.countryCode, formData.phone)
