/*
 * Converts raw deep-link fields (a type string plus optional box and activity ids) into a sealed
 * family of Parcelable variants, and moves them in and out of Intent extras. Writing and reading
 * both go through the private factory: addDeepLinkInfo builds a variant and appends its toBundle()
 * output to the intent, while getDeepLinkInfo(intent) reads the extras back under fixed keys with
 * defaults. Each variant fixes its numeric type code in its constructor, and getString maps such a
 * code back to the matching type string.
 */
package com.norvino.smartboxbeneficiary.system

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import com.norvino.smartboxbeneficiary.extensions.models.deeplink.toBundle
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet

import kotlinx.android.parcel.Parcelize

sealed class DeepLinkInfo(val type: Int, open val typeValue: String) : Parcelable {

    companion object {
        const val HOMEPAGE = 1
        const val BOX_DETAILS = 2
        const val ACTIVITY_DETAILS = 3
        const val BOX_UPCOMING = 4
        const val BRING_TO_FRONT = 5

        fun addDeepLinkInfo(intent: Intent, type: String, productId: String?, activityId: String?): Intent {
            // The type string is also passed as typeValue, so "boxDetails" with productId "X"
            // yields BoxDetails(typeValue = "boxDetails", voucherCode = "X"). When the factory
            // returns null, for example "boxDetails" with no productId, the intent is returned
            // without new extras.
            getDeepLinkInfo(type, productId, activityId, type)?.let { deepLinkInfo: DeepLinkInfo ->
                intent.putExtras(deepLinkInfo.toBundle())
            }

            return intent
        }

        /**
         * extras can be null; the nullable-receiver extension below handles that case instead of
         * throwing.
         */
        fun getDeepLinkInfo(intent: Intent): DeepLinkInfo? = intent.extras.getDeepLinkInfo()

        private fun Bundle?.getDeepLinkInfo(): DeepLinkInfo? {
            // A missing "type" key falls back to "homepage", but a null bundle makes every value
            // null, so a null type reaches the else branch and becomes BringToFront("N/A").
            val type: String? = this?.getString("type", "homepage")
            val boxId: String? = this?.getString("boxId", null)
            val activityId: String? = this?.getString("activityId", null)
            val typeValue = this?.getString("type_value", "N/A")
            return getDeepLinkInfo(type, boxId, activityId, typeValue ?: "N/A")
        }

        /**
         * An unknown or null type never yields null; it becomes BringToFront. The result is null
         * only when a branch lacks its required ids: productId for boxDetails and boxUpcoming, and
         * both ids for activityDetails.
         */
        private fun getDeepLinkInfo(type: String?, productId: String?, activityId: String?, typeValue: String): DeepLinkInfo? {
            return when (type) {
                "homepage" -> {
                    Homepage(
                        typeValue
                    )
                }

                "boxDetails" -> productId?.let {
                    BoxDetails(
                        voucherCode = productId,
                        typeValue = typeValue
                    )
                }

                "activityDetails" -> multipleLet(productId, activityId) { nonNullProductId: String, nonNullActivityId: String ->
                    ActivityDetails(
                        productId = nonNullProductId,
                        activityId = nonNullActivityId,
                        typeValue = typeValue
                    )
                }

                "boxUpcoming" -> productId?.let {
                    BoxUpcoming(
                        voucherCode = productId,
                        typeValue = typeValue
                    )
                }

                else -> BringToFront(typeValue)
            }
        }
    }

    /**
     * The result depends only on the argument, not on this instance's type. Codes outside 1..5 map
     * to null.
     */
    fun getString(type: Int): String? {
        return when (type) {
            HOMEPAGE -> "homepage"
            BOX_DETAILS -> "boxDetails"
            ACTIVITY_DETAILS -> "activityDetails"
            BOX_UPCOMING -> "boxUpcoming"
            BRING_TO_FRONT -> "bringToFront"
            else -> null
        }
    }

    override fun toString(): String = "DeepLinkInfo(type=$type)"

    @SuppressLint("ParcelCreator")
    @Parcelize
    data class Homepage(override val typeValue: String) : DeepLinkInfo(HOMEPAGE, typeValue)

    @SuppressLint("ParcelCreator")
    @Parcelize
    data class BoxDetails(override val typeValue: String, val voucherCode: String) : DeepLinkInfo(BOX_DETAILS, typeValue)

    @SuppressLint("ParcelCreator")
    @Parcelize
    data class ActivityDetails(override val typeValue: String, val productId: String, val activityId: String) : DeepLinkInfo(ACTIVITY_DETAILS, typeValue)

    @SuppressLint("ParcelCreator")
    @Parcelize
    data class BoxUpcoming(override val typeValue: String, val voucherCode: String) : DeepLinkInfo(BOX_UPCOMING, typeValue)

    @SuppressLint("ParcelCreator")
    @Parcelize
    data class BringToFront(override val typeValue: String) : DeepLinkInfo(BRING_TO_FRONT, typeValue)
}
