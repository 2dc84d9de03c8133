package com.norvino.smartboxbeneficiary

import com.norvino.smartboxbeneficiary.api.BeneficiaryApi
import com.norvino.smartboxbeneficiary.api.model.BeneficiaryAuthenticate
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.extensions.storeUserCredentials
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo
import com.norvino.smartboxbeneficiary.models.authentication.UserInfo
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.onboarding.activities.OnboardingActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val driver = AppDriver()

    @Before
    fun setUp() {
        driver.startBackend()
    }

    @After
    fun tearDown() {
        mainStore.dispatch(AuthenticationActions.Logout)
        driver.stop()
        stopKoin()
    }

    @Test
    fun `a new user goes from the splash to the onboarding`() {
        driver.launch()

        assertTrue(driver.runUntil(20) { it is OnboardingActivity })
        assertTrue(driver.texts().toString(), "Scan or type the number of your box." in driver.texts())
    }

    @Test
    fun `a logged-in user reaches the homepage listing the boxes of the account`() {
        val endpoint = EndpointProvider.getEndpoint(NorvinoApplication.instance)
        val token = BeneficiaryApi(endpoint).authenticateBeneficiary(
            BeneficiaryAuthenticate("demo@example.com", "Demo1234", "SBXFR", "fr"))
        FullUserInfo(UserInfo(), AuthenticationInfo("demo@example.com", "Demo1234", token)).storeUserCredentials()

        driver.launch()

        assertTrue(driver.texts().toString(), driver.runUntil(30) {
            it is HomepageActivity && driver.texts().containsAll(listOf("Adventure Days", "Weekend Getaways"))
        })
    }
}
