/*
 * Receives Firebase Cloud Messaging callbacks. Refreshed tokens are logged and passed to
 * DeviceTokenPushService. When the remote push toggle is on, each incoming message is parsed into
 * a CheetahPushNotification and posted as a system notification; tapping it opens
 * SplashscreenActivity, with deep link details attached when the message data has a "type" key.
 * Every message is then logged field by field, whether or not it was shown. All notifications
 * share one tag and id, so a new one replaces the previous one instead of stacking.
 */
package com.norvino.smartboxbeneficiary.system

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.isPushNotificationsFeatureToggleEnabled
import com.norvino.smartboxbeneficiary.models.notifications.CheetahPushNotification
import com.norvino.smartboxbeneficiary.routing.OpenIntentCommand
import com.norvino.smartboxbeneficiary.services.DeviceTokenPushService
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.splashscreen.activities.SplashscreenActivity

class FirebaseCloudMessaging : FirebaseMessagingService() {
    companion object {
        const val TAG = "FirebaseCloudMessaging"
        const val NOTIFICATION_TAG = "FirebaseCloudMessaging.NOTIFICATION_TAG"
        /**
         * Forms the notify key together with NOTIFICATION_TAG, so every notification posted by
         * showNotificationFromCheetah replaces the one before it.
         */
        const val NOTIFICATION_ID = 384682736
        /** User visible name of the push notification channel. */
        const val NOTIFICATION_CHANNEL_NAME = "push_notifications"
    }

    /**
     * Overrides the onNewToken callback in the [FirebaseMessagingService] class.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "refreshedToken($token)")
        // Forwards the token with this service as the Context; what is stored or sent is decided
        // by DeviceTokenPushService.
        DeviceTokenPushService.updateDeviceToken(this, token)
    }

    /**
     * Overrides the onMessageReceived callback in the [FirebaseMessagingService] class.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Log.d(TAG, "onMessageReceived message(${message.data})")
        // The toggle is read again for each message, so the value the remote configuration holds
        // at that moment decides whether this message is shown; when it is off, nothing is posted
        // but the message is still logged below.
        if (FirebaseRemoteConfiguration.isPushNotificationsFeatureToggleEnabled) {
            processMessage(message)
        } else Log.d(TAG, "onMessageReceived message not processed because toggle is off(${message.data})")
        // Runs after processing on both branches, so the verbose dump follows any notification
        // that was posted.
        logMessage(message)
    }

    /**
     * Processing push notifications received from Firebase Cloud Messaging.
     */
    private fun processMessage(remoteMessage: RemoteMessage) {
        showNotificationFromCheetah(this, remoteMessage)
    }

    private fun showNotificationFromCheetah(context: Context, message: RemoteMessage) {
        // Parsing is left to CheetahPushNotification; only its title and body are used here, and
        // the body alone decides whether anything is shown.
        val notification = CheetahPushNotification.parseNotificationFromMessage(message)
        val title = notification.title
        val body = notification.body
        // A null, empty or whitespace-only body suppresses the notification, while a missing title
        // does not: the notification is then shown without a title.
        if (!body.isNullOrBlank()) {
            Log.v(TAG, "showNotificationFromCheetah($notification)")
            val builder = NotificationCompat.Builder(context, "default_channel_for_push")
            builder.setSmallIcon(R.drawable.ic_logo)
            builder.setContentTitle(title)
            builder.setContentText(body)
            val intent = createIntent(context, message)
            // The requestCode and target component are the same for every message, so the existing
            // PendingIntent is reused and FLAG_UPDATE_CURRENT overwrites its extras with this
            // message's deep link data.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0 /* requestCode: unique ID for this act. may be used to cancel PendingIntent */,
                intent,
                PendingIntent
                    .FLAG_UPDATE_CURRENT /* Update current PendingIntent. If one matching PendingIntent already exists, then its intent will be modified
                                                but leaving rest of its data unchanged */
            )
            builder.setContentIntent(pendingIntent)
            builder.setAutoCancel(true)
            val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Notification channels exist only from API 26 onward. Creating the same channel id on
            // later messages adds no second channel, and the builder's channel id must match it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel: NotificationChannel
                channel = NotificationChannel(
                    /* id = */ "default_channel_for_push",
                    /* name = */ NOTIFICATION_CHANNEL_NAME,
                    /* importance = */ NotificationManager.IMPORTANCE_DEFAULT,
                )
                // Each call sets the channel description to the body of the current message.
                channel.description = body ?: String()
                notificationManager.createNotificationChannel(channel)
                builder.setChannelId("default_channel_for_push")
            }
            /**
             * Creates a push notification with the @see [builder].
             * If a notification with the same id has already been posted by your application and has not yet been canceled,
             * it will be replaced by the updated information
             */
            val notification = builder.build()
            notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification)
        } else Log.v(
            TAG,
            "showNotificationFromCheetah($notification) title is $title " + "so not showing notification"
        )
    }

    /**
     * Creates a local push notification based on a FCM [RemoteMessage].
     */
    private fun createNotificationFromNotification(context: Context, message: RemoteMessage) {
        val notification = message.notification
        if (notification != null) {
            val builder = NotificationCompat.Builder(context, "some_channel")
            builder.setSmallIcon(R.drawable.ic_logo)
            val title = notification.title ?: ""
            builder.setContentTitle(title)
            val body = notification.body
            builder.setContentText(body)
            val intent = createIntent(context, message)
            builder.setContentIntent(PendingIntent.getActivity(context, 0 /* requestCode */, intent,
                                                               PendingIntent.FLAG_UPDATE_CURRENT))
            builder.setAutoCancel(true)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel("some_channel", title, NotificationManager.IMPORTANCE_DEFAULT)
                channel.description = body ?: ""
                notificationManager.createNotificationChannel(channel)
                builder.setChannelId("some_channel")
            }
            notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build())
        }
    }

    /**
     * Creates the intent opened when the notification is tapped, carrying deep link info when the message has a type.
     */
    private fun createIntent(context: Context, message: RemoteMessage): Intent? {
        // Yields null when the data map has no "type" key.
        val messageData = this.processMessageData(message.data)
        var intent = this.getIntentFromType(context, messageData?.link)
        if (messageData != null) {
            // Deep link fields from the message data are added to the intent built for its type.
            // Because getIntentFromType never returns null, the early return is taken whenever a
            // type is present.
            DeepLinkInfo.addDeepLinkInfo(intent, messageData.link, messageData.productId, messageData.activityId)
            if (intent != null) return intent
        }
        // Reached only when the data had no "type", giving a plain intent with no deep link info.
        intent = this.getIntentFromType(context, null)
        return intent
    }

    private fun getIntentFromType(context: Context, type: String?): Intent {
        // Every type, listed or not, resolves to SplashscreenActivity, so only the extras added by
        // createIntent differ between messages.
        val intent: Intent = when (type) {
            "boxUpcoming", "homepage", "boxDetails", "activityDetails" -> Intent(context, SplashscreenActivity::class.java)
            else -> Intent(context, SplashscreenActivity::class.java)
        }
        // Assigning flags replaces any flags the intent already had with
        // OpenIntentCommand.bringToFrontFlags.
        intent.flags = OpenIntentCommand.bringToFrontFlags
        return intent
    }

    /**
     * For example, data {type=boxDetails, boxId=42} gives MessageData("boxDetails", "42", null).
     * Data without "type" gives null, even when boxId and activityId are present.
     */
    private fun processMessageData(data: Map<String, String>): MessageData? {
        val type = data["type"]
        val boxId = data["boxId"]
        val activityId = data["activityId"]
        return if (type != null) MessageData(type, boxId, activityId) else null
    }

    /**
     * The Firebase library calls this when pending messages were dropped before delivery; the
     * event is only logged, and no notifications are recovered.
     */
    override fun onDeletedMessages() {
        Log.d(TAG, "onDeleteMessages()")
    }

    /**
     * Logs the message envelope, its notification payload, its data map and its Intent form. The
     * null check covers callers that pass null, though onMessageReceived always passes a message.
     */
    private fun logMessage(message: RemoteMessage?) {
        Log.d(TAG, "onMessageReceived Message($message)")
        if (message != null) {
            this.logNotification(message.notification)
            Log.v(TAG, "onMessageReceived collapseKey(${message.collapseKey})")
            this.logData(message.data)
            Log.v(TAG, "onMessageReceived from(${message.from})")
            Log.v(TAG, "onMessageReceived messageId(${message.messageId})")
            Log.v(TAG, "onMessageReceived messageType(${message.messageType})")
            Log.v(TAG, "onMessageReceived originalPriority(${message.originalPriority})")
            Log.v(TAG, "onMessageReceived priority(${message.priority})")
            Log.v(TAG, "onMessageReceived sentTime(${message.sentTime})")
            Log.v(TAG, "onMessageReceived to(${message.to})")
            Log.v(TAG, "onMessageReceived ttl(${message.ttl})")
            // toIntent() rebuilds the message as an Intent, so its extras repeat the raw fields,
            // which logIntent logs one key per line.
            this.logIntent(message.toIntent())
        }
    }

    private fun logIntent(toIntent: Intent?) {
        Log.v(TAG, "onMessageReceived Intent($toIntent)")
        if (toIntent != null) {
            // Logs the whole extras Bundle first, then each key with its value below.
            Log.v(TAG, "onMessageReceived extras(${toIntent.extras})")
            val extras = toIntent.extras
            if (extras != null) {
                for (key in extras.keySet()) {
                    Log.v(TAG, "onMessageReceived bundle($key) -> (${extras[key]})")
                }
            }
        }
    }

    private fun logData(data: Map<String, String>) {
        Log.v(TAG, "onMessageReceived Data($data)")
        // Writes one line per data entry; an empty map logs only the summary line above.
        for (entry in data.entries) {
            Log.v(TAG, "onMessageReceived data(${entry.key}) -> (${entry.value})")
        }
    }

    private fun logNotification(notification: RemoteMessage.Notification?) {
        Log.v(TAG, "onMessageReceived Notification($notification)")
        // A data-only message has no notification payload, so only the null summary line is logged
        // for it.
        if (notification != null) {
            Log.v(TAG, "onMessageReceived Body(${notification.body})")
            Log.v(TAG, "onMessageReceived bodyLocalizationArgs(${notification.bodyLocalizationArgs})")
            Log.v(TAG, "onMessageReceived bodyLocalizationKey(${notification.bodyLocalizationKey})")
            Log.v(TAG, "onMessageReceived channelId(${notification.channelId})")
            Log.v(TAG, "onMessageReceived clickAction(${notification.clickAction})")
            Log.v(TAG, "onMessageReceived color(${notification.color})")
            Log.v(TAG, "onMessageReceived icon(${notification.icon})")
            Log.v(TAG, "onMessageReceived imageUrl(${notification.imageUrl})")
            Log.v(TAG, "onMessageReceived link(${notification.link})")
            Log.v(TAG, "onMessageReceived sound(${notification.sound})")
            Log.v(TAG, "onMessageReceived tag(${notification.tag})")
            Log.v(TAG, "onMessageReceived title(${notification.title})")
            Log.v(
                TAG,
                "onMessageReceived titleLocalizationArgs(${notification.titleLocalizationArgs})"
            )
            Log.v(
                TAG,
                "onMessageReceived titleLocalizationKey(${notification.titleLocalizationKey})"
            )
        }
    }
}
