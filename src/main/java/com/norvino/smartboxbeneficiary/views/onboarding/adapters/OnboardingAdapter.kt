/*
 * Supplies a ViewPager with one onboarding page per Pages constant, in declaration order.
 * OnboardingLayout builds each page's view. The adapter attaches that view to the container and
 * returns the view itself as the page key, which isViewFromObject and destroyItem rely on.
 */
package com.norvino.smartboxbeneficiary.views.onboarding.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.norvino.smartboxbeneficiary.views.onboarding.activities.OnboardingLayout
import com.norvino.smartboxbeneficiary.views.onboarding.activities.OnboardingLayout.Pages

class OnboardingAdapter(val context: Context) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return Pages.values().size
    }

    /**
     * position indexes Pages.values() directly, so it must stay below getCount().
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val currentPage = Pages.values()[position]
        val onboardingLayout = OnboardingLayout(currentPage)
        val view: View = onboardingLayout.getView(context, container)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

}
