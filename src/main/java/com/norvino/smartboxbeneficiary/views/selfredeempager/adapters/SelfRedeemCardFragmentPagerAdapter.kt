/*
 * Supplies a view pager with one card fragment per entry of an experience map, with pages ordered
 * by the map's iteration order. Fragments are cached weakly by position so that getCardViewAt can
 * return each page's card view to users of the card adapter interface. reloadData must run before
 * the pager requests items, because it sets the lateinit ids and the map.
 */
package com.norvino.smartboxbeneficiary.views.selfredeempager.adapters

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.state.states.Experience
import com.norvino.smartboxbeneficiary.views.base.adapters.CardAdapter
import com.norvino.smartboxbeneficiary.views.selfredeempager.fragments.SelfRedeemCardFragment

import java.lang.ref.WeakReference

class SelfRedeemCardFragmentPagerAdapter(fm: FragmentManager, override var baseElevation: Float) : FragmentStatePagerAdapter(fm),
    CardAdapter {

    private lateinit var boxId: String
    private lateinit var activityId: String
    /**
     * Stays null until reloadData runs, so getCount reports zero pages before then.
     */
    private var experiencesMap: Map<String, ArrayList<Experience>>? = null
    /**
     * A collected or cleared reference makes getItem build a fresh fragment.
     */
    private val fragmentsMap = HashMap<Int, WeakReference<SelfRedeemCardFragment>>()


    override fun getCardViewAt(position: Int): CardView? {
        // Null when no fragment is cached for the position or it has been collected.
        return fragmentsMap[position]?.get()?.cardView
    }

    override fun getCount(): Int {
        return this.experiencesMap?.count() ?: 0
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so a reload
        // shows the new data.
        return PagerAdapter.POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        val fragment = fragmentsMap[position]?.get()
        if (fragment != null) {
            return fragment
        } else {
            // Resolve the entry before the lateinit ids are read
            val entry = experiencesMap?.entries?.toList()?.get(position)
            // Position indexes the entry list, so position 1 takes the map's second key and its
            // experience list.
            val fragment = SelfRedeemCardFragment.newInstance(
                boxId,
                activityId,
                entry!!.key,
                entry.value,
                R.layout.fragment_self_redeem_activity_card
            )
            fragmentsMap.put(position, WeakReference(fragment))
            return fragment
        }


    }

    fun reloadData(
        box: String,
        activityId: String,
        experiencesMap: HashMap<String, ArrayList<Experience>>
    ) {
        this.boxId = box
        this.activityId = activityId
        this.experiencesMap = experiencesMap
        // Cached fragments hold the old data, so the cache is emptied before the pager is
        // notified.
        fragmentsMap.clear()
        notifyDataSetChanged()


    }


}
