/*
 * Opens OnboardingActivity through the destructive open-activity base class with no extras; any
 * effect on the existing back stack comes from that base.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import com.norvino.smartboxbeneficiary.routing.OpenDestructiveActivityCommand
import com.norvino.smartboxbeneficiary.views.onboarding.activities.OnboardingActivity

class OpenOnboardingCommand(activity: Activity) : OpenDestructiveActivityCommand<OnboardingActivity>(
    OnboardingActivity::class.java,
    activity
)
