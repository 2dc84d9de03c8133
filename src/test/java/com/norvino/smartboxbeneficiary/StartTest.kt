/*
 * Runs the app from its launcher under Robolectric with the AppDriver rule, which starts the
 * backend replacement before each test and closes the app after it. One test follows a new user to
 * the onboarding screen and checks its video and the analytics log. The other logs in first and
 * waits for the homepage to list the account's boxes.
 */
package com.norvino.smartboxbeneficiary

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.TextureView
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.onboarding.activities.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule
    val driver = AppDriver()

    @Test
    fun `a new user goes from the splash to the onboarding`() {
        // Keeps every player the app creates, and gives each data source default media info so the
        // shadow player can prepare the video.
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        driver.launch()

        // Polls for up to 20 seconds and opens each screen the app starts.
        assertTrue(driver.runUntil(20) { it is OnboardingActivity })
        // The shown texts are the failure message, so a failing run reports what the screen held.
        assertTrue(driver.texts().toString(), "Scan or type the number of your box." in driver.texts())
        // The welcome video plays once its view has a surface, as Android gives it when the window is drawn
        driver.view<TextureView>(R.id.welcome_video).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 180, 320)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.last()).state)
        // The analytics stand-ins write each screen to the log
        listOf("FirebaseAnalytics", "AdobeAnalytics").forEach { tag ->
            assertTrue(tag, ShadowLog.getLogsForTag(tag).any { it.msg.endsWith("screen OnboardingActivity started") })
        }
    }

    @Test
    fun `a logged-in user reaches the homepage listing the boxes of the account`() {
        // The credentials are stored before launch, so the app starts already logged in.
        driver.logIn().launch()

        // The two box names come from the backend replacement's seed data.
        assertTrue(driver.texts().toString(), driver.runUntil(30) {
            it is HomepageActivity && driver.texts().containsAll(listOf("Adventure Days", "Weekend Getaways"))
        })
    }
}
