/*
 * Describes each onboarding page as a Pages entry that carries a tint colour, an image and title
 * and text resources, and builds that page's view. getView inflates a fresh onboarding_page layout
 * and fills its four child views from the entry, so each call returns a new view.
 */
package com.norvino.smartboxbeneficiary.views.onboarding.activities

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.norvino.smartboxbeneficiary.R
import kotlinx.android.synthetic.main.onboarding_page.view.*

class OnboardingLayout(val page: Pages) {
    // The number of entries also sets the activity's page count and its last-page check.
    enum class Pages(val color: String, @DrawableRes val imageId: Int, @StringRes val titleId: Int, @StringRes val textId: Int) {
        SCAN("#00AAA0", R.drawable.ic_scan, R.string.onboarding_step1_title, R.string.onboarding_step1_description),
        DISCOVER("#F5A500", R.drawable.ic_discover, R.string.onboarding_step2_title, R.string.onboarding_step2_description),
        EXCHANGE("#824696", R.drawable.ic_exchange, R.string.onboarding_step3_title, R.string.onboarding_step3_description),
        BOOK("#E60037", R.drawable.ic_book, R.string.onboarding_step4_title, R.string.onboarding_step4_description),
        ENJOY("#00A5B9", R.drawable.ic_enjoy, R.string.onboarding_step5_title, R.string.onboarding_step5_description)
    }

    fun getView(context: Context, parent: ViewGroup): ViewGroup {
        // attachToRoot is false, so the parent only supplies layout params and the caller must add
        // the returned view itself.
        val layout = LayoutInflater.from(context).inflate(R.layout.onboarding_page, parent, false) as ViewGroup

        // Color.parseColor throws IllegalArgumentException on a malformed colour string; every
        // current entry uses the six-digit "#RRGGBB" form.
        layout.onboarding_background.setColorFilter(Color.parseColor(page.color))
        layout.onboarding_image.setImageResource(page.imageId)
        layout.onboarding_title.setText(page.titleId)
        layout.onboarding_text.setText(page.textId)

        return layout
    }
}
