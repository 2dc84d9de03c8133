/*
 * Puts the price breakdown fragment into a container that the caller names, sliding it up as it
 * enters and out as it leaves. The fragment and its back stack entry both carry a name built from
 * the navigator's tag, so that back pops it and shows the screen below again.
 */
package navigators

import androidx.fragment.app.FragmentManager
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.fragments.PriceBreakdownFragment
import com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.models.PriceBreakdownFragmentParameters
import com.norvino.smartboxbeneficiary.R

/**
 * Opens the price breakdown over a screen, in the container given; back closes it.
 */
class PriceBreakdownNavigator(private val tag: String, private val fragmentManager: FragmentManager) {

    /**
     * Each call replaces whatever the container holds and stacks one more entry. With a tag of
     * "stay", the fragment and its entry are both named "stay.priceBreakdown".
     */
    fun open(viewContainerId: Int, parameters: PriceBreakdownFragmentParameters) {
        fragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.slide_out, R.anim.slide_up, R.anim.slide_out)
            .replace(viewContainerId, PriceBreakdownFragment.newInstance(parameters), "$tag.priceBreakdown")
            .addToBackStack("$tag.priceBreakdown")
            .commit()
    }
}
