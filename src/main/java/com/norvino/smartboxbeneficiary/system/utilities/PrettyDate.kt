/*
 * Formats dates as PrettyTime relative phrases using only units of a day or longer. With no
 * reference date, the reference becomes midnight of today in the system zone, so all of today
 * counts from that point.
 */
package com.norvino.smartboxbeneficiary.system.utilities

import java.util.Date

import org.ocpsoft.prettytime.PrettyTime
import org.ocpsoft.prettytime.impl.ResourcesTimeFormat
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit
import org.ocpsoft.prettytime.units.Century
import org.ocpsoft.prettytime.units.Day
import org.ocpsoft.prettytime.units.Decade
import org.ocpsoft.prettytime.units.Millennium
import org.ocpsoft.prettytime.units.Month
import org.ocpsoft.prettytime.units.Year
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

class PrettyDate(date: Date? = null) : PrettyTime(date) {
	init {
		// Without a date, use the start of today as reference
		if (date == null) {
			val instance = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()
			this.reference = Date(instance.toEpochMilli())
		}
		// Clearing drops PrettyTime's stock units, including seconds, minutes and hours, before
		// the fixed set from Day to Millennium is registered.
		this.clearUnits()
		addUnit(Day())
		addUnit(NorvinoWeek())
		addUnit(Month())
		addUnit(Year())
		addUnit(Decade())
		addUnit(Century())
		addUnit(Millennium())
	}
	
	private fun addUnit(unit: ResourcesTimeUnit) {
		this.registerUnit(unit, ResourcesTimeFormat(unit))
	}
}
