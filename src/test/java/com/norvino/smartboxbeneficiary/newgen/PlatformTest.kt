/*
 * Checks two services taken from Koin's global context after the AppDriver rule has started the
 * app. One is an ActionHandler whose screen dispatch must appear in the ContentSquare log tag. The
 * other is AttestationService under its remote-config switch, which the test turns on through
 * StartupAuthSteps. The switch is reset in a finally block, so later tests find it off again even
 * when an assertion fails.
 */
package com.norvino.smartboxbeneficiary.newgen

import com.norvino.beneficiary.domain.attestation.AttestationService
import com.norvino.smartboxbeneficiary.AppDriver
import com.norvino.smartboxbeneficiary.jobs.StartupAuthSteps
import errors.ApiError
import hp.ActionHandler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The new version's shared services, as the app's Koin start hands them out: analytics and attestation. */
@RunWith(RobolectricTestRunner::class)
class PlatformTest {

    @get:Rule
    val driver = AppDriver()

    @Test
    fun `a screen that the analytics services are handed reaches ContentSquare`() {
        runBlocking { GlobalContext.get().get<ActionHandler>() dispatchName "SHOP_HOME" }

        // ShadowLog holds the messages logged under the tag, so the dispatch is proven by an exact
        // log line.
        assertTrue(ShadowLog.getLogsForTag("ContentSquare").any { it.msg == "screen view SHOP_HOME" })
    }

    @Test
    fun `the attestation answers N-A while it is off, and fails on a device without Google Play services`() {
        val attestation = GlobalContext.get().get<AttestationService>()
        // While the feature is off, the call answers N/A without attesting.
        assertEquals("N/A", runBlocking { attestation.executeNetworkCallWithAttestation() })

        val steps = StartupAuthSteps(driver)
        steps.remoteConfig("attestation_service_feature", "true")
        try {
            val error = assertThrows(ApiError::class.java) { runBlocking { attestation.executeNetworkCallWithAttestation() } }
            // The ApiError wraps the reason, so the check is made on its cause.
            assertTrue(error.cause is AttestationService.AttestationException.AttestationGoogleApiNotAvailableException)
        } finally {
            steps.resetRemoteConfig()
        }
    }
}
