/*
 * Covers push subscription through DeviceTokenPushService, notification display and tap through
 * FirebaseCloudMessaging, and the outgoing-call receiver, all under Robolectric. runPushJob takes
 * the single pending job from JobScheduler, cancels it, runs the service by hand and polls both
 * the main looper and real time until the shadow reports the job finished, then reads the stored
 * PushInfo. receive builds a RemoteMessage and hands it straight to a freshly set up messaging
 * service, so the posted notification can be read from the NotificationManager shadow. The call
 * tests open an activity page, send the outgoing-call broadcast and phone-state changes, then
 * check both the in-memory store and the saved preferences.
 */
package com.norvino.smartboxbeneficiary.jobs

import android.Manifest
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.jobs.BoxActivitiesTest.Companion.expect
import com.norvino.smartboxbeneficiary.jobs.BoxActivitiesTest.Companion.openBox
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.routing.routes.OpenLoginCommand
import com.norvino.smartboxbeneficiary.services.DeviceTokenPushService
import com.norvino.smartboxbeneficiary.services.PushInfo
import com.norvino.smartboxbeneficiary.system.FirebaseCloudMessaging
import com.norvino.smartboxbeneficiary.system.utilities.NorvinoPreferenceManager
import com.norvino.smartboxbeneficiary.views.activitydetails.activities.ActivityDetailActivity
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.login.activities.LoginActivity
import com.norvino.smartboxbeneficiary.views.onboarding.activities.OnboardingActivity
import com.norvino.smartboxbeneficiary.views.splashscreen.activities.SplashscreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * J61 push subscription, J62 notification display, J63 notification tap through the splash, and
 * the calls receiver of the manifest (the called-activity marks it keeps, J73).
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @get:Rule
    val driver = AppDriver()
    /**
     * Typed as NorvinoApplication, so the call tests can grant permissions and send broadcasts on
     * the app's own context.
     */
    private val application = ApplicationProvider.getApplicationContext<NorvinoApplication>()
    private val notifications = application.getSystemService(NotificationManager::class.java)

    /**
     * Runs the scheduled push job as JobScheduler would, until it says it is finished; [whileRunning]
     * runs just after it starts.
     */
    private fun runPushJob(whileRunning: () -> Unit = {}): PushInfo {
        val scheduler = application.getSystemService(JobScheduler::class.java)
        // single() fails the test when no job, or more than one, is pending.
        val job = scheduler.allPendingJobs.single()
        assertEquals(DeviceTokenPushService::class.java.name, job.service.className)
        // Cancelling first leaves nothing pending in the scheduler while the job is run here by
        // hand.
        scheduler.cancel(job.id)
        val service = Robolectric.setupService(DeviceTokenPushService::class.java)
        // Starts the work as the scheduler would, without any JobParameters.
        service.onStartJob(null)
        // Runs after onStartJob returns, so a change made here lands while the job's work is still
        // in progress.
        whileRunning()
        // At most 100 rounds of 100 ms looper time plus a 100 ms real sleep, so the job gets about
        // 10 s of real time before the test fails.
        repeat(100) {
            // The identity lambda returns the stored PushInfo as it is, so updatePushInfo serves
            // as a read here.
            if (shadowOf(service).isJobFinished) return DeviceTokenPushService.updatePushInfo { this }
            // The main looper's clock moves on too: with frames paused, the results that the job
            // gets on the main thread wait behind the next frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The real sleep gives work on other threads time to progress, which idling the looper
            // alone does not.
            Thread.sleep(100)
        }
        error("The push job did not finish")
    }

    private fun receive(vararg data: Pair<String, String>) {
        // The pairs become the message's data map; with a repeated key, toMap keeps the last
        // value.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data.toMap()).build()
        // Calls onMessageReceived directly on a set-up service, without any delivery by Firebase.
        Robolectric.setupService(FirebaseCloudMessaging::class.java).onMessageReceived(message)
    }

    /** Logs in as a user does, on the login screen that the start screens open. */
    private fun logInThroughTheApp() {
        // Launching without logIn starts the app logged out, so it opens on onboarding.
        driver.launch()
        assertTrue(driver.runUntil(20) { it is OnboardingActivity })
        // The login screen moves its button on every layout: frames run only as time passes
        ShadowChoreographer.setPaused(true)
        // Opens the login screen straight from the current onboarding screen.
        OpenLoginCommand(driver.current).navigate()
        assertTrue(driver.runUntil(10) { it is LoginActivity })
        driver.type(R.id.login_input_email, "demo@example.com").type(R.id.login_input_password_account, "Demo1234")
        driver.click(R.id.login_button)
    }

    @Test
    fun `a login subscribes the device to push notifications`() {
        logInThroughTheApp()
        expect(driver, 20) { it is HomepageActivity }

        val info = runPushJob()
        assertNotNull(info.deviceToken)
        assertNotNull(info.subscribeID)
    }

    @Test
    fun `a device token that changes while the push job runs is the one subscribed in the end`() {
        logInThroughTheApp()
        expect(driver, 20) { it is HomepageActivity }

        // The token is replaced just after the job starts; the test passes only if the stored info
        // ends with the later token and still gets a subscription.
        val info = runPushJob { DeviceTokenPushService.updateDeviceToken(application, "token-after-a-refresh") }
        assertEquals("token-after-a-refresh", info.deviceToken)
        assertNotNull(info.subscribeID)
    }

    @Test
    fun `a login moves the push subscription of the user logged in before to the new user`() {
        // What a session of another user leaves on this device: its token, hash and subscription.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        DeviceTokenPushService.updatePushInfo {
            PushInfo(token, null, "subscription-of-another-user", 1234, remoteConfigToggleState = true, localNotificationState = true)
        }

        logInThroughTheApp()
        expect(driver, 20) { it is HomepageActivity }

        val info = runPushJob()
        // The job must clear the earlier user's unsubscribe entry and store a subscription
        // different from the one left behind.
        assertNull(info.unSubscribeID)
        assertNotNull(info.subscribeID)
        assertNotEquals("subscription-of-another-user", info.subscribeID)
    }

    @Test
    fun `a push message shows a notification whose tap opens the splash with the deep link`() {
        receive("title" to "Your box", "body" to "A new activity is waiting", "type" to "activityDetails", "boxId" to "P1", "activityId" to "A1")

        // single() requires exactly one notification to have been posted.
        val notification = shadowOf(notifications).allNotifications.single()
        assertEquals("Your box", shadowOf(notification).contentTitle)
        assertEquals("A new activity is waiting", shadowOf(notification).contentText)
        // savedIntent is the intent the PendingIntent would deliver, so the deep-link fields are
        // read from its extras.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashscreenActivity::class.java.name, tap.component!!.className)
        assertEquals("activityDetails", tap.getStringExtra("type"))
        assertEquals("P1", tap.getStringExtra("boxId"))
        assertEquals("A1", tap.getStringExtra("activityId"))
    }

    @Test
    fun `tapping a notification while logged in goes through the splash to the homepage`() {
        driver.logIn().launch()
        assertTrue(driver.runUntil(30) { it is HomepageActivity })
        // Kept so that the final check can tell a new homepage instance from this one.
        val homepage = driver.current
        receive("title" to "Your box", "body" to "A new activity is waiting", "type" to "boxDetails", "boxId" to "P1")

        // Sending the content PendingIntent stands for the user's tap on the notification.
        shadowOf(notifications).allNotifications.single().contentIntent.send()

        assertTrue(driver.runUntil(5) { it is SplashscreenActivity })
        // Deep links are switched off (the deeplinkToggle is blacklisted): the splash opens the homepage.
        assertTrue(driver.runUntil(30) { it is HomepageActivity && it != homepage })
    }

    @Test
    fun `a push message without a body shows nothing`() {
        // The data has no body key, so no notification must be posted.
        receive("title" to "Your box", "type" to "homepage")

        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }

    @Test
    fun `a new push token is handed to the push job`() {
        Robolectric.setupService(FirebaseCloudMessaging::class.java).onNewToken("new-token")

        // runPushJob needs exactly one pending job, so onNewToken alone must have scheduled it,
        // with no login.
        assertEquals("new-token", runPushJob().deviceToken)
    }

    @Test
    fun `an outgoing call made from the page of an activity marks the activity called`() {
        openBox(driver, "Adventure Days", "Hot-Air Balloon Flight")
        driver.clickText("Hot-Air Balloon Flight")
        expect(driver, 20) { it is ActivityDetailActivity && "+33247000012" in driver.texts() }
        // The !! expect the box and activity ids that the activity page set in the store.
        val box = mainStore.state.boxes.currentBoxId!!
        val activity = mainStore.state.boxes.currentActivityId!!

        call("+33247000012")

        // The called activity must be the one whose page was open during the call.
        assertEquals(activity, mainStore.state.boxes.boxes[box]!!.calledActivities.first().id)
        // Kept for the next start of the app.
        val stored = NorvinoPreferenceManager.defaultSharedPreferences.getString(box, null)
        assertTrue(stored, stored!!.contains("\"called\":true"))
    }

    @Test
    fun `an outgoing call made away from any activity page records no call`() {
        driver.logIn().launch()
        expect(driver, 30) { it is HomepageActivity && "Weekend Getaways" in driver.texts() }
        // With no activity page open, the receiver has no activity to mark.
        assertNull(mainStore.state.boxes.currentActivityId)

        call("+33100000000")

        assertTrue(mainStore.state.boxes.boxes.values.all { it.calledActivities.isEmpty() })
    }

    /** The user, who has allowed the phone permissions in the system settings, dials [number] and hangs up. */
    private fun call(number: String) {
        // Both permissions are granted before the broadcast, matching a user who allowed them in
        // the settings.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS)
        application.sendBroadcast(Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number))
        // Idles so the receiver handles the broadcast before the phone state changes.
        driver.idle(1)
        val telephony = shadowOf(application.getSystemService(TelephonyManager::class.java))
        // Going off hook and then idle stands for a call that is answered and hung up; the idle
        // afterwards lets the listeners run.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number)
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, "")
        driver.idle(1)
    }
}
