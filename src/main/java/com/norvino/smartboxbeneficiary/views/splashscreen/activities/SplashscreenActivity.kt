/*
 * Shows the launch screen with a looping background video, then sends the user to the next screen,
 * either through a full startup or, when the activity is not the task root, through a deep-link
 * check only. The view model picked in createViewModel drives the flow through LiveData streams: a
 * failed login triggers logout, a device token is uploaded, a switch action starts the animation
 * chain, and a debug warning is shown or hidden. When the animation chain ends, the activity
 * reports back through updateAnimationEnd. Once the model signals it is ready to proceed,
 * callNextScreen asks it for the next screen. That ScreenEvent reaches the behaviour factory
 * callback, which opens the matching screen and finishes this activity.
 */
package com.norvino.smartboxbeneficiary.views.splashscreen.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.routing.OpenActionViewBrowserCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenActivityDetailCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxDetailsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenHomepageCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenOldStayBoxDetailsCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenOnboardingCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenRegisterBoxCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenRetailHomepageCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenUpcomingExperienceDetailCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenWelcomeCommand
import com.norvino.smartboxbeneficiary.services.DeviceTokenPushService
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.system.DeepLinkInfo
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.system.utilities.VideoManager
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.models.action.DialogInternetState
import com.norvino.smartboxbeneficiary.views.base.models.action.SwitchView
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.splashscreen.viewmodels.BaseSplashScreenViewModel
import com.norvino.smartboxbeneficiary.views.splashscreen.viewmodels.DeepLinkSplashScreenViewModel
import com.norvino.smartboxbeneficiary.views.splashscreen.viewmodels.SplashScreenViewModel

class SplashscreenActivity : BaseNorvinoBehaviourActivity<BaseSplashScreenViewModel>() {
    /**
     * Created on first access. Only initLayout binds it to a TextureView, while onResume, onPause
     * and onDestroy call it on both onCreate paths.
     */
    private val videoManager: VideoManager by lazy { VideoManager() }

    // region lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // mark the app as not restored by the system
        NorvinoApplication.appRestoredBySystemAfterBeingDestroyed = false

        // The flag is cleared before super.onCreate, so anything the base class does during its
        // own onCreate already sees false.
        super.onCreate(savedInstanceState)

        // A task root means this activity started the task, so the layout, video and full startup
        // run. Otherwise it sits on an existing task and only the deep link is checked.
        // createViewModel uses the same test, so the model type always matches the path taken
        // here.
        if (isTaskRoot) {
            initLayout()
            initContent()
            // A caller can pass shouldFinish=true to close the activities of this affinity. The
            // rest of this setup still runs in the same call.
            if (intent.getBooleanExtra("shouldFinish", false)) {
                finishAffinity()
            }
            // only one language available
            if (LanguageManager.languagesLocales.size == 1) {
                // With a single locale there is no choice to offer, so it is applied before
                // initialize.
                model.applyLanguage()
            }
            model.initialize()
        } else {
            model.checkDeepLink()
        }

        // Registered on both paths, after initialize. LiveData hands over its latest value once
        // the activity is started, so values set during initialize still reach these observers.
        initObservables()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_splashscreen)
        val textureView = findViewById<TextureView>(R.id.welcome_video)
        videoManager.createAndPlay(textureView)
    }

    private fun initContent() {
        val splashSentence = findViewById<TextView>(R.id.splashscreen_sentence)
        splashSentence.text = getString(R.string.onboarding_opening_message).replacePlaceholders()
    }

    override fun onResume() {
        super.onResume()
        videoManager.play()
    }

    override fun onPause() {
        super.onPause()
        videoManager.pause()
    }

    private fun initObservables() {
        model.getIsLoginSuccessful().observe(this) {
            // Only an explicit false logs out. Null, meaning no result yet, and true are ignored.
            if (it == false) {
                mainStore.dispatch(AuthenticationActions.logout())
            }
        }

        model.deviceTokenLive.observe(this) { token ->
            token?.let {
                DeviceTokenPushService.updateDeviceToken(this, it)
            }
        }

        model.actions.observe(this) {
            it?.let {
                Log.d(TAG, "action($it)")
                // Both action types start the same transition. Any other action is only logged.
                when (it) {
                    is DialogInternetState, is SwitchView -> {
                        switchView()
                    }
                    else -> {
                    }
                }
            }
        }

        model.getConnectivityStateLive().observe(this) {
        }

        model.getIsReadyToProceed().observe(this) {
            // Only true navigates. A false or null value leaves the splash on screen.
            if (it == true) {
                callNextScreen()
            }
        }

        model.splashWarning.observe(this) {
            val splashWarningView = findViewById<TextView>(R.id.splashscreen_debug_warning)
            // An empty warning hides the view. Any other text replaces its content and makes it
            // visible.
            if (it.isEmpty()) {
                splashWarningView.visibility = View.GONE
            } else {
                splashWarningView.text = it
                splashWarningView.visibility = View.VISIBLE
            }
        }
    }

    private fun switchView() {
        // Splashscreen background animation
        val splashScreenBackground = findViewById<ImageView>(R.id.splashscreen_background)
        // The background colour fade runs for 500 ms, at the same time as the white logo fade
        // below.
        val anim = ObjectAnimator.ofObject(
            splashScreenBackground,
            "backgroundColor",
            ArgbEvaluator(),
            ContextCompat.getColor(applicationContext, R.color.colorPrimaryBackgroundSplashscreen),
            ContextCompat.getColor(applicationContext, R.color.colorPrimaryBackground)
        )
        anim.duration = UI_ANIMATION_DURATION
        anim.start()

        // Splashscreen logo & tagline Y animation
        val finalLogoPosition = findViewById<ImageView>(R.id.splashscreen_logo_color).y - Utils.dpToPixel(70)

        // Logo opacity animation
        val whiteLogo = findViewById<ImageView>(R.id.splashscreen_logo)
        // finalLogoPosition is the colour logo's y minus 70 dp, and translating by its negative
        // moves the top of the view to 70 dp below its parent's top. For example, with y=900 px at
        // 3x density, 70 dp is 210 px, so the logo moves up 690 px. The chain runs the logo fade
        // (500 ms), then the scale and move (700 ms), then the sentence fade (500 ms). That gives
        // about 1700 ms before the model is told.
        whiteLogo
            .animate()
            .alpha(0f)
            .setDuration(UI_ANIMATION_DURATION)
            .setListener(object : AnimatorListenerAdapter() {
                // The white logo is set to GONE only after it is fully transparent. Only then do
                // the tagline and colour logo move together.
                override fun onAnimationEnd(animation: Animator) {
                    whiteLogo.visibility = View.GONE
                    // Each scaleBy adds LOGO_SCALE, so a scale of 1.0 becomes 0.99. This animator
                    // has no listener, so the chain continues from the colour logo's listener,
                    // which uses the same 700 ms duration.
                    findViewById<TextView>(R.id.splashscreen_tagline)
                        .animate()
                        .scaleXBy(LOGO_SCALE)
                        .scaleYBy(LOGO_SCALE)
                        .translationY(-finalLogoPosition)
                        .setDuration(ANIMATION_DURATION_LOGO)

                    findViewById<ImageView>(R.id.splashscreen_logo_color)
                        .animate()
                        .scaleXBy(LOGO_SCALE)
                        .scaleYBy(LOGO_SCALE)
                        .translationY(-finalLogoPosition)
                        .setDuration(ANIMATION_DURATION_LOGO)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // The sentence text was set in initContent. Fading its alpha to 1
                                // is the last visual step.
                                findViewById<TextView>(R.id.splashscreen_sentence)
                                    .animate()
                                    .alpha(1f)
                                    .setDuration(UI_ANIMATION_DURATION)
                                    .setListener(object : AnimatorListenerAdapter() {
                                        override fun onAnimationEnd(animation: Animator?) {
                                            // This reports the end of the animation to the model,
                                            // which can then decide whether to mark itself ready
                                            // to proceed.
                                            model.updateAnimationEnd()
                                        }
                                    })
                            }
                        })
                }
            })
    }

    private fun callNextScreen() {
        // The model picks the destination. The resulting ScreenEvent comes back through the
        // behaviour factory callback below.
        model.callNextScreen()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the video after the base class has torn down.
        videoManager.destroy()
    }

    // endregion

    override fun getBehaviourFactory(): ActivityBehaviourFactory = ConnectivityBehaviourFactory(this) { action ->
        when {
            // Simple screens are matched by equality, while events that carry data are matched by
            // type so their fields can be read. The first matching branch wins.
            action == ScreenEvent.GoToWelcomeScreen ->
                OpenWelcomeCommand(this).navigate()
            action == ScreenEvent.GoToOnboardingScreen ->
                OpenOnboardingCommand(this).navigate()
            action == ScreenEvent.GoToRetailHomepageScreen ->
                OpenRetailHomepageCommand(this).navigate()
            action is ScreenEvent.GoToActionViewBrowser ->
                OpenActionViewBrowserCommand(this, action.link).navigate()
            action is ScreenEvent.GoToRegisterScreen ->
                OpenRegisterBoxCommand(this, action.clearBackStack).navigate()
            action is ScreenEvent.GoToHomepageScreen ->
                OpenHomepageCommand(this, action.boxId, action.error).navigate()
            action is ScreenEvent.GoToBoxDetailsScreen ->
                OpenBoxDetailsCommand(this, action.boxId, action.productId).navigate()
            action is ScreenEvent.GoToUpcomingExperienceDetailsScreen ->
                OpenUpcomingExperienceDetailCommand(this, action.boxId).navigate()
            action is ScreenEvent.GoToOldStayBoxDetailsScreen ->
                OpenOldStayBoxDetailsCommand(this, action.boxId).navigate()
            action is ScreenEvent.GoToActivityDetailsScreen ->
                OpenActivityDetailCommand(this, action.activityId, action.bookingDate).navigate()
            // Going back one screen opens nothing. The activity is simply finished below.
            action is ScreenEvent.GoBackOneScreen ->
                Log.v(TAG, "Just closing this activity getNextScreen($action)")
            else ->
                Log.v(TAG, "Unknown action received in getNextScreen($action)")
        }

        // Reached for every event, known or unknown, so the splash never stays in the back stack
        // after navigating. Returning true tells the factory the event was consumed.
        finish()
        true
    }

    override fun createViewModel(): BaseSplashScreenViewModel {
        // The same isTaskRoot test as onCreate. Both models receive the deep-link data parsed from
        // the launching intent. The factory lambda runs only when no instance of that class is
        // stored yet, for example after a rotation.
        return if (!isTaskRoot) {
            ViewModelProviders.of(this, BaseViewModelFactory {
                DeepLinkSplashScreenViewModel(this.application, DeepLinkInfo.getDeepLinkInfo(intent))
            }).get(DeepLinkSplashScreenViewModel::class.java)
        } else {
            ViewModelProviders.of(this, BaseViewModelFactory {
                SplashScreenViewModel(this.application, DeepLinkInfo.getDeepLinkInfo(intent))
            }).get(SplashScreenViewModel::class.java)
        }
    }

    companion object {
        /**
         * A negative step, so each scaleBy call shrinks the views slightly rather than enlarging
         * them.
         */
        private const val LOGO_SCALE = -0.01f
        /**
         * Used for the background fade, the logo fade and the sentence fade.
         */
        private const val UI_ANIMATION_DURATION = 500L
        private const val ANIMATION_DURATION_LOGO = 700L

        private const val TAG = "SplashscreenActivity"
    }
}
