package app.activitylist

import geo.SearchLocation
import wv.ActivitySearchCriteria

/** The criteria a list is fetched by, and the place they search. */
data class SearchData(val criteria: ActivitySearchCriteria, val location: SearchLocation)
