/*
 * Builds a CheetahPushNotification from the string key/value data of a Firebase push message. Each
 * field is read under its fixed key. The links entry holds a JSON string that Moshi turns into a
 * Links value.
 */
package com.norvino.smartboxbeneficiary.models.notifications

import com.google.firebase.messaging.RemoteMessage
import com.norvino.smartboxbeneficiary.api.infrastructure.Serializer
import com.squareup.moshi.Types

data class CheetahPushNotification(
    val emsOpen: String? = null,

    val emsCampaignId: String? = null,

    val emsMessageId: String? = null,

    val emsSendTime: String? = null,

    val body: String? = null,

    val title: String? = null,

    val links: Links? = null
) {
    companion object {
        private const val EMS_OPEN = "ems_open"
        private const val EMS_CAMPAIGN_ID = "ems_campaign_id"
        private const val EMS_MESSAGE_ID = "ems_message_id"
        private const val EMS_SEND_TIME = "ems_send_time"
        private const val BODY = "body"
        private const val TITLE = "title"
        private const val LINKS = "links"

        /**
         * Any key missing from message.data leaves its field null, and no key is required.
         */
        fun parseNotificationFromMessage(message: RemoteMessage): CheetahPushNotification {
            val linksJson: String? = message.data[LINKS]
            return CheetahPushNotification(
                emsOpen = message.data[EMS_OPEN],
                emsCampaignId = message.data[EMS_CAMPAIGN_ID],
                emsMessageId = message.data[EMS_MESSAGE_ID],
                emsSendTime = message.data[EMS_SEND_TIME],
                body = message.data[BODY],
                title = message.data[TITLE],
                links = processLinks(linksJson)
            )
        }

        /**
         * Returns null when the links entry is absent. Otherwise the shared moshiKotlin adapter
         * parses the string, and if that JSON is malformed, fromJson throws out through
         * parseNotificationFromMessage.
         */
        private fun processLinks(linksJson: String?): Links? {
            linksJson?.let {
                return Serializer.moshiKotlin.adapter<Links>(
                    Types.newParameterizedType(Links::class.java)
                ).fromJson(linksJson)
            }
            return null
        }
    }
}
