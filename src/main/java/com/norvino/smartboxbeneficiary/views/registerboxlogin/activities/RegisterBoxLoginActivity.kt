/*
 * Shows the screen for registering a box or logging in, with a welcome video playing behind it.
 * onCreate builds the layout and then binds the logo long-click and the two buttons to
 * RegisterBoxLoginViewModel, which decides what each click does. The video follows the activity
 * lifecycle: it plays on resume, pauses on pause and is released on destroy. The back press is
 * handed to the view model. The platform back action runs only when a GoBackOneScreen event
 * reaches the behaviour factory's function.
 */
package com.norvino.smartboxbeneficiary.views.registerboxlogin.activities

import android.os.Bundle
import android.view.MotionEvent
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.longClicksThrottle
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.VideoManager
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.registerboxlogin.viewmodels.RegisterBoxLoginViewModel
import kotlinx.android.synthetic.main.activity_register_box_login.*

class RegisterBoxLoginActivity : BaseNorvinoBehaviourActivity<RegisterBoxLoginViewModel>() {

    // The provider is scoped to this activity, so a configuration change gets back the same view
    // model instance.
    override fun createViewModel() = ViewModelProviders.of(this)[RegisterBoxLoginViewModel::class.java]

    // Created lazily, on its first use in initLayout.
    private val videoManager by lazy { VideoManager() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initLayout()
        initClickListeners()
    }

    private fun initLayout() {

        // This must run before any synthetic view below is accessed, because those views exist
        // only after the layout is set.
        setContentView(R.layout.activity_register_box_login)

        register_login_register_button.text = getString(R.string.onboarding_register_my_box).replacePlaceholders()

        supportActionBar?.hide()

        register_login_register_button.text = getString(R.string.onboarding_register_my_box).replacePlaceholders()
        // Playback starts here, and onResume also calls play on each resume.
        videoManager.createAndPlay(welcome_video)
    }

    private fun initClickListeners() {
        model.bindLogoLongClick(register_login_logo.longClicksThrottle())
        model.bindClicks(register_login_register_button.clicksThrottle(), register_login_login_button.clicksThrottle())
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

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event!!.pointerCount
        return super.onTouchEvent(event)
    }

    override fun newState(state: NorvinoState) {
        // While rebooted is set, incoming states are dropped and never reach the base handling.
        if (rebooted) return
        super.newState(state)
    }

    // Default back handling is skipped here. The model decides what happens next through
    // navigation events.
    override fun onBackPressed() = model.backPressed()

    override fun getBehaviourFactory(): ActivityBehaviourFactory = ConnectivityBehaviourFactory(this@RegisterBoxLoginActivity, function = {
        when (it) {
            is ScreenEvent.GoBackOneScreen -> {
                // The call goes to the activity's own onBackPressed, bypassing the override above.
                // Going through that override would send the event back to the model again.
                super.onBackPressed()
                // Returning true marks this event as handled. Every other event falls through to
                // false.
                return@ConnectivityBehaviourFactory true
            }
            else -> {}
        }
        return@ConnectivityBehaviourFactory false
    })
}
