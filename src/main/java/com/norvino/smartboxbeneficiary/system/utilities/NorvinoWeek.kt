package com.norvino.smartboxbeneficiary.system.utilities

import org.ocpsoft.prettytime.impl.ResourcesTimeUnit

/**
 * A seven-day unit phrased with PrettyTime's own "Week" texts.
 */
class NorvinoWeek : ResourcesTimeUnit() {

    init {
        millisPerUnit = 7L * 24 * 60 * 60 * 1000
    }

    override fun getResourceKeyPrefix(): String = "Week"
}
