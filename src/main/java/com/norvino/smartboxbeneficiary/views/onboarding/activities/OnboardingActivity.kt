/*
 * Runs the onboarding screen, with a welcome video playing behind a ViewPager that shows one page
 * per Pages entry through OnboardingAdapter. The next button moves the pager forward until the
 * last page and then hands control to the view model, while the page-change listener swaps the
 * button label to match. The lazily built VideoManager follows the activity lifecycle: started in
 * onCreate, played on resume, paused on pause and released on destroy. Back presses go to the
 * model, and the navigation events it emits return through the connectivity behaviour factory.
 */
package com.norvino.smartboxbeneficiary.views.onboarding.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.VideoManager
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.onboarding.activities.OnboardingLayout.Pages
import com.norvino.smartboxbeneficiary.views.onboarding.adapters.OnboardingAdapter
import com.norvino.smartboxbeneficiary.views.onboarding.viewmodels.OnBoardingViewModel
import kotlinx.android.synthetic.main.activity_onboarding.*
import me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.ViewPagerOverScrollDecorAdapter

class OnboardingActivity : BaseNorvinoBehaviourActivity<OnBoardingViewModel>() {

    /**
     * Built on first access, which is the createAndPlay call in onCreate, so later lifecycle calls
     * always find the same instance.
     */
    private val videoManager: VideoManager by lazy { VideoManager() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        videoManager.createAndPlay(findViewById(R.id.welcome_video))
        onboarding_next.setOnClickListener {
            // The last index is Pages.values().size - 1, which is 4 with five pages; pressing the
            // button on index 4 calls callNextScreen instead of advancing.
            if (onboarding_viewpager.currentItem != Pages.values().size - 1)
                onboarding_viewpager.apply { currentItem += 1 }.refreshDrawableState()
            else model.callNextScreen()
        }

        onboarding_viewpager.adapter = OnboardingAdapter(this)
        onboarding_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Uses the same last-index test as the button, so the "got it" label appears exactly
            // on the page where a press leaves onboarding.
            override fun onPageSelected(position: Int) {
                if (position != Pages.values().size - 1) {
                    onboarding_next.setText(R.string.next)
                } else {
                    onboarding_next.setText(R.string.got_it_button)
                }
            }
        })


        // Add overscroll bounce effect
        val adapter = ViewPagerOverScrollDecorAdapter(onboarding_viewpager)
        val decor = HorizontalOverScrollBounceEffectDecorator(adapter)
    }

    override fun onResume() {
        super.onResume()
        videoManager.play()
    }

    override fun onPause() {
        super.onPause()
        videoManager.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoManager.destroy()
    }

    companion object {
        private const val TAG = "OnboardingActivity"
    }

    override fun newState(state: NorvinoState) {
        // State updates are dropped while the inherited rebooted flag is set, before the base
        // class handles them.
        if (rebooted) return
        super.newState(state)
    }

    override fun createViewModel(): OnBoardingViewModel {
        return ViewModelProviders.of(this).get(OnBoardingViewModel::class.java)
    }

    override fun onBackPressed() {
        // No super call here, so the platform back behaviour runs only when the model answers with
        // GoBackOneScreen.
        model.backPressed()
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory
        = ConnectivityBehaviourFactory(this) {
            // Returning false leaves any other event unhandled by this factory.
            when (it) {
                is ScreenEvent.GoToRegisterScreen -> {
                    ScreenEvent.GoToRegisterScreen().clearBackStack
                }
                is ScreenEvent.GoBackOneScreen -> {
                    // Calls the base Activity back handling directly, skipping this class's
                    // override so the press is not routed to the model again; true marks the event
                    // handled.
                    super.onBackPressed()
                    true
                }
                else -> false
            }
        }
}
