/*
 * Converts meters to kilometres by dividing by 1000, so 2500.0 gives 2.5.
 */
package com.norvino.smartboxbeneficiary.system.utilities

class MeasurementUtils {

    companion object {

        fun metersToKm(meters: Double) = meters / 1000
    }
}
