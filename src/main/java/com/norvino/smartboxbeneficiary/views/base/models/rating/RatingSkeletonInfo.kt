/*
 * Adds nothing to RatingInfo, so equality, hash and text are inherited unchanged.
 */
package com.norvino.smartboxbeneficiary.views.base.models.rating

import com.norvino.smartboxbeneficiary.state.states.Rating

class RatingSkeletonInfo(rating: Rating) : RatingInfo(rating = rating)
