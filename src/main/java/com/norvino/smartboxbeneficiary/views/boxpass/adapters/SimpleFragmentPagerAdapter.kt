/*
 * Supplies a view pager with two fixed pages, the partner pass and then the self-redeem pass, and
 * titles them from the supplied list. Pages can be removed by position. Every page reports
 * POSITION_NONE, so the pager rebuilds all pages after each removal.
 */
package com.norvino.smartboxbeneficiary.views.boxpass.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.norvino.smartboxbeneficiary.views.boxpass.fragments.BoxPassPartnerFragment
import com.norvino.smartboxbeneficiary.views.boxpass.fragments.BoxPassSelfRedeemFragment

class SimpleFragmentPagerAdapter(
    fm: FragmentManager,
    private val listOfTitles: List<String>
) : FragmentStatePagerAdapter(fm) {

    private val fragments: ArrayList<Fragment> = arrayListOf(
        BoxPassPartnerFragment(),
        BoxPassSelfRedeemFragment()
    )

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * Titles follow position, not the fragment: positions 0 and 1 read the first two entries,
     * which must exist, and any other position has no title.
     */
    override fun getPageTitle(position: Int) = when (position) {
        0 -> listOfTitles[0]
        1 -> listOfTitles[1]
        else -> null
    }

    /**
     * Positions at or beyond the current count are ignored. A valid position shrinks getCount by
     * one and refreshes the pager.
     */
    fun deletePage(position: Int) {
        if (position < fragments.size) {
            fragments.removeAt(position)
            this.notifyDataSetChanged()
        }
    }

    // Forces pages to be recreated after a deletion
    override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE
}
