/*
 * Orders FilterInformation by ascending timestamp, returning 0 for equal objects before the
 * timestamps are compared.
 */
package com.norvino.smartboxbeneficiary.extensions.models

import com.norvino.smartboxbeneficiary.models.box.FilterInformation

object FilterInformationComparator : Comparator<FilterInformation> {
    override fun compare(first: FilterInformation, second: FilterInformation): Int {
        return when {
            first == second -> 0
            else -> first.timestamp.compareTo(second.timestamp)
        }
    }
}
