/*
 * Sets up a screen that shows a box image with register and login buttons, all driven by
 * BoxDetailsBeforeViewModel. Throttled clicks from the toolbar navigation button and both buttons
 * are handed to the view model, which turns them into navigation events. The view model's current
 * box LiveData drives image loading through GlideUtils. Back presses go to the view model first,
 * and the activity's own back navigation runs only when the behaviour factory's callback receives
 * GoBackOneScreen. The view model is built from an int read from the launching intent.
 */
package com.norvino.smartboxbeneficiary.views.boxdetailsbefore.activities

import android.os.Bundle
import androidx.annotation.MainThread
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.system.utilities.GlideUtils
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.boxdetailsbefore.viewmodels.BoxDetailsBeforeViewModel
import kotlinx.android.synthetic.main.activity_box_detail_before.*

class BoxDetailsBeforeActivity : BaseNorvinoBehaviourActivity<BoxDetailsBeforeViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be inflated first, because initObservables reads the synthetic view
        // references that only exist after setContentView.
        initLayout()
        initObservables()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_box_detail_before)
        initToolbar()
    }

    private fun initToolbar() {
        setSupportActionBar(box_details_before_input_toolbar)
        supportActionBar?.setupToolbarButton(R.drawable.ic_i_chevron_left_primary_color)
        // An empty title leaves only the navigation button visible in the action bar.
        title = ""
    }

    private fun initObservables() {
        model.bindClicks(
            RxToolbar.navigationClicks(box_details_before_input_toolbar).throttleUnit(),
            box_details_before_register_button.clicksThrottle(),
            box_details_before_login_button.clicksThrottle()
        )

        model.getCurrentBox().observe(this,
            Observer<Box?> {
                // Null boxes are skipped, so the image already shown stays in place.
                it?.let { populateViews(it) }
            }
        )
    }


    @MainThread
    fun populateViews(box: Box?) {
        // Nothing loads if the box, its main image or the URL is null. Otherwise the placeholder
        // shows while loading and on error, and SIZE_ORIGINAL asks Glide not to downscale.
        box?.mainImage?.getFullUrl(ItemImage.ImageSize.BOX_THUMBNAIL)?.let { url ->
            val options = RequestOptions()
                .override(Target.SIZE_ORIGINAL)
                .placeholder(R.drawable.ic_box_placeholder)
                .error(R.drawable.ic_box_placeholder)
            GlideUtils.loadImage(url, box_details_before_input_box_image, options)

        }
    }

    override fun onBackPressed() {
        // super is not called here; the view model's backPressed sends the user to voucher input
        // onboarding instead.
        model.backPressed()
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        return ConnectivityBehaviourFactory(this, { screenEvent ->
            if (screenEvent is ScreenEvent.GoBackOneScreen) {
                // This super call refers to the activity's own superclass, so it performs the
                // default back navigation. The callback returns true only for GoBackOneScreen and
                // false for every other event.
                super.onBackPressed()
                return@ConnectivityBehaviourFactory true
            }
            false
        })
    }

    override fun createViewModel(): BoxDetailsBeforeViewModel {
        val typeOfSourceScreen = readBundle()

        // View model factory
        val viewModelFactory = BaseViewModelFactory { BoxDetailsBeforeViewModel(application, typeOfSourceScreen) }
        // ViewModelProviders returns the existing instance after a configuration change, so the
        // factory and the bundle value only matter the first time.
        return ViewModelProviders.of(this, viewModelFactory).get(BoxDetailsBeforeViewModel::class.java)
    }

    private fun readBundle(): Int {
        // When the extra is missing, 1 is used, which is the same fallback the view model applies.
        return intent.getIntExtra("OpenBoxDetailsBeforeCommand.TYPE_OF_OPEN", 1)
    }
}
