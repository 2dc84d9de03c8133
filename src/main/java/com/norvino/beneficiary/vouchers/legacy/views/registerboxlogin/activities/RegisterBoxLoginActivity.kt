/*
 * Shows a welcome screen with register and login buttons over a video played on a TextureView.
 * onCreate sets the layout, labels the register button, attaches the video player, and passes both
 * buttons' click streams to the view model. Back presses are sent to the view model. The
 * BackPressHandler from createBinding performs the default back action when it receives
 * UiEvent.BackRequested. The video player follows the lifecycle: it resumes, pauses and is
 * released in the matching callbacks.
 */
package com.norvino.beneficiary.vouchers.legacy.views.registerboxlogin.activities

import android.os.Bundle
import android.view.MotionEvent
import android.view.TextureView
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import backhandlers.BackPressHandler
import backhandlers.DefaultBackPressHandler
import events.UiEvent
import resources.R
import loginviewmodels.RegisterBoxLoginViewModel
import textformat.toDisplayText
import videos.WelcomeVideoPlayer

class RegisterBoxLoginActivity: BaseNorvinoBehaviourActivity<RegisterBoxLoginViewModel>() {
    /**
     * Lazy, so the player is first created when initViews attaches it.
     */
    private val welcomeVideoPlayer by lazy { WelcomeVideoPlayer() }


    override fun createBinding(): BackPressHandler =
        DefaultBackPressHandler(this) {
            // Returns true only for BackRequested, marking it handled. Calling super here skips
            // the overridden onBackPressed, which would otherwise route the press straight back to
            // the view model.
            when(it) {
                is UiEvent.BackRequested -> {
                    super.onBackPressed()
                    true
                }
                else -> false
            }
        }

    override fun createViewModel(): RegisterBoxLoginViewModel {
        return ViewModelProviders.of(this).get(RegisterBoxLoginViewModel::class.java)
    }

    override fun onBackPressed() {
        // No super call, so the default back action happens only through the handler in
        // createBinding.
        viewModel.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before bindButtons, because setContentView has to come before its findViewById
        // calls.
        initViews()
        bindButtons()
    }

    override fun onDestroy() {
        super.onDestroy()
        welcomeVideoPlayer.release()
    }

    override fun onPause() {
        super.onPause()
        welcomeVideoPlayer.pause()
    }

    override fun onResume() {
        super.onResume()
        welcomeVideoPlayer.resume()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Throws if the event is null
        event!!.pointerCount
        return super.onTouchEvent(event)
    }

    private fun initViews() {
        setContentView(R.layout.activity_register_box_login)
        supportActionBar?.l()
        val registerButton = findViewById<Button>(R.id.register_login_register_button)
        // The label is passed through toDisplayText before it is shown.
        registerButton.text = getString(R.string.onboarding_register_my_box)
            .let { toDisplayText(it) }

        welcomeVideoPlayer.attachTo(findViewById<TextureView>(R.id.welcome_video))
    }

    private fun bindButtons() {
        viewModel.bindClicks(
            registerClicks = findViewById<Button>(R.id.register_login_register_button).clicks(),
            loginClicks = findViewById<Button>(R.id.register_login_login_button).clicks()
        )
    }
}
