/*
 * Pairs an Activity, which may be null, with a flag marking whether it is a favourite.
 */
package com.norvino.smartboxbeneficiary.views.activitydetails.model

import com.norvino.smartboxbeneficiary.state.states.Activity

data class ActivityFavourite(val activity : Activity?, val isFavourite : Boolean)
