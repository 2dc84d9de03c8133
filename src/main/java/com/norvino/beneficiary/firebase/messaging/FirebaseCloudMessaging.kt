/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the app. onMessageReceived
 * checks the push-notifications feature flag, and only when it is on passes the message to
 * showNotification. showNotification turns the data map into an EmsNotification and posts one
 * system notification whose tap opens an intent built by createDeepLinkIntent. Every received
 * message, handled or not, is then written to the log field by field through the log helpers.
 * Collaborators come from Koin, and onNewToken passes each new token to the push token repository.
 */
package com.norvino.beneficiary.firebase.messaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norvino.beneficiary.core.dto.PushNotificationDTO
import com.norvino.beneficiary.domain.push.model.PushNotificationTrafficData
import resources.R
import logging.Logger
import pushtoken.PushTokenRepository
import featuretoggles.AuthRepository
import featuretoggles.FeatureFlag
import deeplink.DeepLinkParser
import deeplink.DeepLinkUriBuilder
import pushnotification.EmsNotification
import json.MoshiProvider
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

/**
 * This class will handle FCM messages.
 */
class FirebaseCloudMessaging() : FirebaseMessagingService() {

    /**
     * Koin's inject() is lazy, so each dependency here is resolved on first use rather than when
     * the service is created.
     */
    private val pushTokenRepository: PushTokenRepository by inject()

    private val featureToggles: AuthRepository by inject()

    private val deepLinkParser: DeepLinkParser by inject()

    private val deepLinkUriBuilder: DeepLinkUriBuilder by inject()

    private val logger: Logger by inject()


    /**
     * Logs the whole map once, then one line per key and value; map is used only for its logging
     * side effect.
     */
    private fun logDataMap(dataMap: Map<String, String>) {
        logger?.info(TAG, "onMessageReceived Data(${dataMap})")
        dataMap.entries.map {
            logger?.info(TAG, "onMessageReceived data(${it.key}) -> (${it.value})")
        }
    }

    /**
     * A null intent logs only the intent line; a null extras bundle skips the per-key lines.
     */
    private fun logIntentExtras(intent: Intent?) {
        logger?.info(TAG, "onMessageReceived Intent(${intent})")
        if (intent != null) {
            logger?.info(TAG, "onMessageReceived extras(${intent.extras})")
            intent.extras?.let { bundle ->
                bundle.keySet().map {
                    logger?.info(TAG, "onMessageReceived bundle(${it}) -> (${bundle.get(it)})")
                }
            }
        }
    }

    /**
     * Output order is the notification block, then message metadata with the data map in between,
     * then the extras of the intent the message converts to.
     */
    private fun logRemoteMessage(message: RemoteMessage?) {
        logger?.debug(TAG, "onMessageReceived Message(${message})")
        if (message != null) {
            logNotification(message.notification)
            logger?.info(TAG, "onMessageReceived collapseKey(${message.collapseKey})")
            logDataMap(message.data)
            logger?.info(TAG, "onMessageReceived from(${message.from})")
            logger?.info(TAG, "onMessageReceived messageId(${message.messageId})")
            logger?.info(TAG, "onMessageReceived messageType(${message.messageType})")
            logger?.info(TAG, "onMessageReceived originalPriority(${message.originalPriority})")
            logger?.info(TAG, "onMessageReceived priority(${message.priority})")
            logger?.info(TAG, "onMessageReceived sentTime(${message.sentTime})")
            logger?.info(TAG, "onMessageReceived to(${message.to})")
            logger?.info(TAG, "onMessageReceived ttl(${message.ttl})")
            logIntentExtras(message.toIntent())
        }
    }

    private fun logNotification(notification: RemoteMessage.Notification?) {
        logger?.info(TAG, "onMessageReceived Notification(${notification})")
        if (notification != null) {
            logger?.info(TAG, "onMessageReceived Body(${notification.body})")
            logger?.info(TAG, "onMessageReceived bodyLocalizationArgs(${notification.bodyLocalizationArgs})")
            logger?.info(TAG, "onMessageReceived bodyLocalizationKey(${notification.bodyLocalizationKey})")
            logger?.info(TAG, "onMessageReceived channelId(${notification?.channelId})")
            logger?.info(TAG, "onMessageReceived clickAction(${notification.clickAction})")
            logger?.info(TAG, "onMessageReceived color(${notification.color})")
            logger?.info(TAG, "onMessageReceived icon(${notification.icon})")
            logger?.info(TAG, "onMessageReceived imageUrl(${notification.imageUrl})")
            logger?.info(TAG, "onMessageReceived link(${notification.link})")
            logger?.info(TAG, "onMessageReceived sound(${notification.sound})")
            logger?.info(TAG, "onMessageReceived tag(${notification.tag})")
            logger?.info(TAG, "onMessageReceived title(${notification.title})")
            logger?.info(TAG, "onMessageReceived titleLocalizationArgs(${notification.titleLocalizationArgs})")
            logger?.info(TAG, "onMessageReceived titleLocalizationKey(${notification.titleLocalizationKey})")
        }
    }

    private fun handleMessage(message: RemoteMessage) {
        showNotification(this, message)
    }

    /**
     * An absent key gives null without calling Moshi. Otherwise the JSON text is decoded into
     * PushNotificationTrafficData; a JSON null literal also yields null, and Moshi throws on
     * malformed JSON, which nothing on this path catches.
     */
    private fun parseTrafficData(data: String?): PushNotificationTrafficData? {
        return data?.let { MoshiProvider.moshi().adapter(PushNotificationTrafficData::class.java).fromJson(it) }
    }

    /**
     * Posts at most one notification per call, using title and body taken from the data map
     * through EmsNotification; the FCM notification block itself is not read here.
     */
    private fun showNotification(context: Context, message: RemoteMessage) {


        val data: EmsNotification = buildNotificationData(message)
        val title = data.title
        val messageBody = data.body

        if (!messageBody.isNullOrBlank()) {

            logger?.info(TAG, "showNotificationFromCheetah(${data})")

            // Every push uses this one channel id, so all notifications share a single channel.
            val channelId = CHANNEL_ID_FOR_APP_UPDATE
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent
            // keeps its identity but takes this call's extras, so a tap carries the latest push's
            // deep link.
            val notificationBuilder = NotificationCompat.Builder(
                context,
                channelId
            ).setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.colorNotification))
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentIntent(
                    PendingIntent.getActivity(
                        context,
                        0,
                        createDeepLinkIntent(message, data),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
                .setAutoCancel(true)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Notification channels exist only from Android O on; creating a channel whose id
            // already exists does not add a second one, it updates the existing channel's name and
            // description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId, "push_notifications",
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    // The description is set to the current message body, so it changes with each
                    // push that is shown.
                    description = messageBody
                }
                notificationManager.createNotificationChannel(channel)
                notificationBuilder.setChannelId(channelId)

            }

            // A fixed tag and id pair means each new push replaces the previous notification
            // instead of stacking beside it.
            notificationManager.notify(
                NOTIFICATION_TAG,
                NOTIFICATION_ID,
                notificationBuilder.build()
            )

        }else{
            // Missing or blank body: nothing is posted, only this line is logged.
            logger?.info(TAG, "showNotificationFromCheetah(${data}) title is ${title} so not showing notification")
        }
    }

    /**
     * Builds the tap target: an intent from Koin carrying the deep link and the notification
     * payload.
     */
    private fun createDeepLinkIntent(
        message: RemoteMessage,
        data: EmsNotification
    ) : Intent {

        val deepLink = deepLinkParser.parse(message.data)
        // deepLinkUriBuilder is invoked as a function on the same data map; its string result,
        // when non-null, is used instead of the parsed deep link.
        val uriString = deepLinkUriBuilder(message.data)

        logger?.debug(TAG, "deepLink = $deepLink")
        logger?.debug(TAG, "uriString = $uriString")

        // Resolved from Koin by the DEEP_LINK_INTENT qualifier at call time, not through an
        // injected property.
        val intent: Intent = get(named("DEEP_LINK_INTENT"))

        // Both branches write DEEP_LINK_EXTRA, so the receiving screen finds either a URI string
        // or the parsed deep link under one key.
        if (uriString != null) {
            intent.putExtra(DEEP_LINK_EXTRA, uriString)
        } else {
            intent.putExtra(DEEP_LINK_EXTRA, deepLink)
        }
        // The EmsNotification is converted to a PushNotificationDTO before it is attached, so the
        // opened screen also receives the push contents.
        intent.putExtra(PUSH_NOTIFICATION_EXTRA, PushNotificationDTO.fromNotification(data))
        return intent
    }

    /**
     * Reads only the data map, and each absent key maps to null. Example: a data map holding only
     * body and title gives an EmsNotification with those two raw fields set and every other field
     * null, traffic included.
     */
    fun buildNotificationData(message: RemoteMessage): EmsNotification {
        return EmsNotification(
            emsMessageId = message.data.get("ems_message_id"),
            emsSendTime = message.data.get("ems_send_time"),
            emsOpen = message.data.get("ems_open"),
            traffic = parseTrafficData(message.data.get("traffic")),
            messageRawBody = message.data.get("body"),
            messageRawTitle = message.data.get("title"),
            notificationType = message.data.get("type")
        )
    }

    companion object {

        private const val TAG = "FirebaseCloudMessaging"

        /** A tag to be associated with each notifications for the app. **/
        private const val NOTIFICATION_TAG =
            "FirebaseCloudMessaging.NOTIFICATION_TAG"

        /**
         * Together with NOTIFICATION_TAG this names the single notification slot that the service
         * reuses.
         */
        private const val NOTIFICATION_ID =
            384682736

        /**
         * Passed both to the builder and, on Android O and later, to the created channel.
         */
        const val CHANNEL_ID_FOR_APP_UPDATE = "default_channel_for_push"

        // Intent constants

        const val PUSH_NOTIFICATION_EXTRA = "push_notification"

        /**
         * This key holds either a String URI or the parsed deep link, depending on the branch
         * taken in createDeepLinkIntent.
         */
        const val DEEP_LINK_EXTRA = "deeplink"
    }

    /**
     * Only logs; messages reported as deleted are neither fetched nor shown again.
     */
    override fun onDeletedMessages() {
        logger?.debug(TAG, "onDeleteMessages()")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        logger?.debug(TAG, "onMessageReceived message(${message.data})")
        // With the flag off, the message is dropped apart from logging; nothing is kept for later.
        if (featureToggles.isEnabled(FeatureFlag.PUSH_NOTIFICATIONS_FEATURE)) {
            handleMessage(message)
        } else {
            logger?.debug(TAG, "onMessageReceived message not processed because toggle is off(${message.data})")
        }
        // Runs after handling whatever the flag says, so the full dump appears even for messages
        // that were dropped.
        logRemoteMessage(message)
    }

    /**
     * Called with each refreshed registration token; the token is logged and then stored through
     * the repository.
     */
    override fun onNewToken(refreshedToken: String) {
        logger?.debug(TAG, "refreshedToken($refreshedToken)")
        pushTokenRepository.updateToken(refreshedToken)
        return
    }

}
