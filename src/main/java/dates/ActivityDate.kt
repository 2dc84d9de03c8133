package dates

/** The day of an activity (a booking's start or end, an available date). */
typealias ActivityDate = org.threeten.bp.LocalDate
