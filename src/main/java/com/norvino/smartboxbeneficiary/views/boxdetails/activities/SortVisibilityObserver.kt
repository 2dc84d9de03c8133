/*
 * Reacts to changes of the sort-visibility flag by fading the toolbar's sort action view out,
 * swapping its menu icon, then fading it back in. The icon chosen depends on both the flag and the
 * activity's last app bar state. The choice is also stored in the activity's isSortVisibble field.
 * Each change tears down the activity's shared animatorSet and builds a new one, so the latest
 * change drives the transition.
 */
package com.norvino.smartboxbeneficiary.views.boxdetails.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.boxdetails.utils.AppBarStateChangeListener

internal class SortVisibilityObserver(private val activity: BoxDetailsActivity) : Observer<Boolean?> {

    private companion object {
        const val TAG = "BoxDetailsActivity"
    }

    override fun onChanged(it: Boolean?) {
        // A null value does nothing.
        it?.let { sortItemVisible ->
            Log.i(TAG, "getSortItemVisibility sortItemVisible($it) appBarState(${activity.lastAppBarState})")

            // The animated view is looked up inside pretend_toolbar under the same id as the menu
            // item.
            val actionButtonView = activity.findViewById<Toolbar>(R.id.pretend_toolbar)
                    .findViewById<View>(R.id.action_sort)

            // Nothing animates until the activity has a menu that contains the sort item.
            activity.menu?.findItem(R.id.action_sort)?.let { item ->
                activity.animatorSet.removeAllListeners()
                activity.animatorSet.end() //In case we had a pending animation
                activity.animatorSet.cancel()
                activity.animatorSet = AnimatorSet()
                // playSequentially starts the fade-in only after the fade-out ends; at 100 ms
                // each, the change takes 200 ms.
                activity.animatorSet.playSequentially(
                        ObjectAnimator.ofFloat(actionButtonView, "alpha", 0f)
                                .apply {
                                    duration = 100L
                                    addListener(object : Animator.AnimatorListener {
                                        override fun onAnimationStart(animation: Animator?) {

                                        }

                                        override fun onAnimationCancel(animation: Animator?) {

                                        }

                                        // The icon is swapped at the end of the fade-out, while
                                        // the view is fully transparent.
                                        override fun onAnimationEnd(animation: Animator?) {
                                            // Only a collapsed app bar with a true flag shows the
                                            // sort icon; a true flag with an expanded bar still
                                            // gets the more icon.
                                            val newMenuResource: Drawable?
                                            if (activity.lastAppBarState == AppBarStateChangeListener.State.COLLAPSED &&
                                                    sortItemVisible) {
                                                activity.isSortVisibble = true
                                                newMenuResource = activity.getDrawable(R.drawable.ic_sort_selector)
                                            } else {
                                                activity.isSortVisibble = false
                                                newMenuResource = activity.getDrawable(R.drawable.ic_more_selector)
                                            }

                                            item.apply {
                                                icon = newMenuResource
                                                // The new drawable is tinted with the primary colour
                                                // after it is assigned.
                                                icon.setTint(activity.getColor(R.color.colorPrimary))
                                            }
                                        }

                                        override fun onAnimationRepeat(animation: Animator?) {

                                        }
                                    })
                                },
                        ObjectAnimator.ofFloat(actionButtonView, "alpha", 1f).apply {
                            duration = 100
                        }
                )
                activity.animatorSet.start()
            }
        }

    }

}
