package com.norvino.smartboxbeneficiary

import com.norvino.smartboxbeneficiary.views.homepage.activities.HomepageActivity
import com.norvino.smartboxbeneficiary.views.onboarding.activities.OnboardingActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule
    val driver = AppDriver()

    @Test
    fun `a new user goes from the splash to the onboarding`() {
        driver.launch()

        assertTrue(driver.runUntil(20) { it is OnboardingActivity })
        assertTrue(driver.texts().toString(), "Scan or type the number of your box." in driver.texts())
    }

    @Test
    fun `a logged-in user reaches the homepage listing the boxes of the account`() {
        driver.logIn().launch()

        assertTrue(driver.texts().toString(), driver.runUntil(30) {
            it is HomepageActivity && driver.texts().containsAll(listOf("Adventure Days", "Weekend Getaways"))
        })
    }
}
