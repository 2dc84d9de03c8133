/*
 * Property keys whose values TrackingManager sends with every later action and event.
 */
package com.norvino.smartboxbeneficiary.system.analytics

/**
 * Specific tracking property to use.
 */
enum class TrackingProperties(val propertyName: String) {
    RETAILER_URN("norvino_retailer_urn"),
    RETAILER_NAME("norvino_retailer_name"),
    RETAILER_CLI("norvino_retailer_cli")
}
