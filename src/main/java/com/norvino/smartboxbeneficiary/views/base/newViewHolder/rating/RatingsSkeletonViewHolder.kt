/*
 * Adds nothing to RatingsViewHolder, so it binds rating rows exactly as that class does.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder.rating

import android.view.View
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import io.reactivex.subjects.PublishSubject

class RatingsSkeletonViewHolder(itemView: View, subject: PublishSubject<ClickAction>): RatingsViewHolder(itemView, subject) {

}
