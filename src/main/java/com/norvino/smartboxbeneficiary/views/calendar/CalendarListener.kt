/*
 * Adds an optional scroll-offset callback, empty by default, to date selection.
 */
package com.norvino.smartboxbeneficiary.views.calendar

interface CalendarListener : DateSelectionListener {
    fun onCalendarScroll(offset: Int) {}
}
