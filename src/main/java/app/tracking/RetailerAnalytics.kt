/*
 * Records the current retailer as three analytics user properties.
 */
package app.tracking

import analytics.AnalyticsTracker as ScreenTracker
import com.norvino.smartboxbeneficiary.system.analytics.TrackingProperties as TrackingProperty

class RetailerAnalytics(
    private val analyticsHelper: ScreenTracker
) {

    /**
     * Each value is set under its own property key, in client, URN, name order, with no validation
     * or combining.
     */
    fun setRetailer(retailClient: String, retailUrn: String, retailName: String) {
        analyticsHelper.setUserProperty(TrackingProperty.RETAILER_CLI.propertyName, retailClient)
        analyticsHelper.setUserProperty(TrackingProperty.RETAILER_URN.propertyName, retailUrn)
        analyticsHelper.setUserProperty(TrackingProperty.RETAILER_NAME.propertyName, retailName)
    }

    companion object
}
