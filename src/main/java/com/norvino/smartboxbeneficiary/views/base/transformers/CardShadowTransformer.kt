package com.norvino.smartboxbeneficiary.views.base.transformers

import android.view.View

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager

import com.norvino.smartboxbeneficiary.views.base.adapters.CardAdapter

/**
 * Helper class handling both elevation of the cards in the ViewPager, as well as the scaling of
 * the focused card.
 */
class CardShadowTransformer(mViewPager: ViewPager, mAdapter: CardAdapter) : ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private val mViewPager: ViewPager = mViewPager
    private val mAdapter: CardAdapter = mAdapter
    private var mLastOffset: Float = 0f
    private var mScalingEnabled: Boolean = false

    /**
     * The transformer registers itself on creation, so each instance must get clear() once to stop
     * page-scroll callbacks.
     */
    init {
        this.mViewPager.addOnPageChangeListener(this)
    }

    fun clear() {
        mViewPager.removeOnPageChangeListener(this)
    }

    fun enableScaling(enable: Boolean) {
        // Only animates on an actual state change, so repeated calls with the same value leave the
        // current card alone.
        if (mScalingEnabled && !enable) {
            // shrink current
            val cardView = mAdapter.getCardViewAt(mViewPager.getCurrentItem())
            cardView?.animate()?.scaleY(1f)
        } else if (!mScalingEnabled && enable) {
            // grow current
            val cardView = mAdapter.getCardViewAt(mViewPager.getCurrentItem())
            cardView?.animate()?.scaleY(1.1f)
        }

        mScalingEnabled = enable
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        var realCurrentPosition: Int
        var nextPosition: Int
        val baseElevation = mAdapter.baseElevation
        val realOffset: Float

        // A falling offset means the user is moving back, so the card at position + 1 is the one
        // losing focus.
        if (mLastOffset > positionOffset) {
            // scrolling to the left
            realCurrentPosition = position + 1
            nextPosition = position
            realOffset = 1 - positionOffset
        } else {
            // scrolling to the right
            nextPosition = position + 1
            realCurrentPosition = position
            realOffset = positionOffset
        }

        // Avoid crash on overscroll
        if (nextPosition > mAdapter.getCount() - 1 || realCurrentPosition > mAdapter.getCount() - 1) {
            return
        }

        val currentCard = mAdapter.getCardViewAt(realCurrentPosition)

        currentCard?.let {
            if (mScalingEnabled) {
                // The leaving card shrinks from 1.1 to 1 as it moves away. With realOffset 0.25
                // its scale is 1.075 and the next card's is 1.025.
                currentCard.scaleY = (1 + (0.1 * (1 - realOffset))).toFloat()
            }

            // Elevation moves between 3x and 1x base. With base 4 and realOffset 0.25 this card
            // gets 10 and the next card 6. The result is clamped so it never goes below zero.
            val currentElevation = 2 * baseElevation * (1 - realOffset) + baseElevation
            currentCard.cardElevation = if (currentElevation > 0) currentElevation else 0f
        }

        val nextCard = mAdapter.getCardViewAt(nextPosition)

        // We might be scrolling fast enough so that the next (or previous) card
        // was already destroyed or a card from a random page is still attached
        // to the adapter
        nextCard?.let {
            if (mScalingEnabled) {
                nextCard.scaleY = (1 + (0.1 * realOffset)).toFloat()
            }

            val nextElevation = baseElevation + 2 * baseElevation * realOffset
            nextCard.cardElevation = if (nextElevation > 0) nextElevation else 0f
        }

        // Saved so the next callback can tell the scroll direction.
        mLastOffset = positionOffset
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {

    }

    override fun transformPage(page: View, position: Float) {

    }
}
