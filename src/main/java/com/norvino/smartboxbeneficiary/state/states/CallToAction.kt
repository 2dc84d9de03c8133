package com.norvino.smartboxbeneficiary.state.states

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Where an activity's call to action leads: a web page (http or https), shown in the web view, or
 * a deep link into the app.
 */
@Parcelize
data class CallToAction(val link: String) : Parcelable {

    fun isExternalLink(): Boolean = link.startsWith("http://", true) || link.startsWith("https://", true)

    /**
     * The web address in the link, or null when it holds none.
     */
    fun extractLink(): String? = Regex("https?://\\S+", RegexOption.IGNORE_CASE).find(link)?.value
}
