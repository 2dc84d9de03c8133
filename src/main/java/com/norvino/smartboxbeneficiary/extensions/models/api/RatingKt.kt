/*
 * Converts an API rating into the state Rating, passing the star summary and label by position.
 */
package com.norvino.smartboxbeneficiary.extensions.models.api

import com.norvino.smartboxbeneficiary.state.states.Rating

fun com.norvino.smartboxbeneficiary.api.model.Rating.toRating(): Rating =
    Rating(starSummary, label)
