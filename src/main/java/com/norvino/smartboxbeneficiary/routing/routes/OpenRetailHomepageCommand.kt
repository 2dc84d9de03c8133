/*
 * Opens RetailHomepageActivity through the destructive open-activity base class with no extras;
 * the back-stack handling is whatever that base applies.
 */
package com.norvino.smartboxbeneficiary.routing.routes

import android.app.Activity

import com.norvino.smartboxbeneficiary.routing.OpenDestructiveActivityCommand
import com.norvino.smartboxbeneficiary.views.retailhomepage.activities.RetailHomepageActivity

class OpenRetailHomepageCommand(activity: Activity) : OpenDestructiveActivityCommand<RetailHomepageActivity>(
    RetailHomepageActivity::class.java,
    activity
)
