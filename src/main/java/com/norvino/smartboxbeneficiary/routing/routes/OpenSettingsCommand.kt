/*
 * Command that opens SettingsActivity from the given activity, giving OpenActivityCommand only the
 * target class and caller, with no extras or flags.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand
import com.norvino.smartboxbeneficiary.views.settings.activities.SettingsActivity

class OpenSettingsCommand(
    activity: Activity
) : OpenActivityCommand<SettingsActivity>(
    SettingsActivity::class.java,
    activity
) {}
