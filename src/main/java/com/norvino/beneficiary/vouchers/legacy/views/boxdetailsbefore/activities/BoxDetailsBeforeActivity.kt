/*
 * The screen shown for a box before the user signs in, with register and login buttons and a
 * toolbar close control. onCreate sets the layout and toolbar before bindActions. bindActions
 * hands the click streams to the view model and observes its box to load a thumbnail. Back presses
 * go to the view model, and only a UiEvent.Back from it reaches the framework's back behaviour.
 */
package com.norvino.beneficiary.vouchers.legacy.views.boxdetailsbefore.activities

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import detailsbefore.BoxDetailsBeforeViewModel
import com.bumptech.glide.request.RequestOptions
import com.norvino.beneficiary.common_ui.utils.ImageLoaders
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.ItemImage
import com.norvino.beneficiary.vouchers.legacy.views.base.activities.BaseNorvinoBehaviourActivity
import backhandling.BackPressHandler
import backhandling.DefaultBackPressHandler
import uievents.UiEvent
import factories.ViewModelFactory
import res.DrawableRes
import res.IdRes
import res.LayoutIds
import toolbar.ToolbarClicks
import rxutils.throttle
import actionbar.applyNavigationIcon

class BoxDetailsBeforeActivity : BaseNorvinoBehaviourActivity<BoxDetailsBeforeViewModel>() {

    /**
     * Returns true when the event was consumed. super.onBackPressed is used because calling the
     * override would only hand the press back to the view model.
     */
    override fun createBackHandler(): BackPressHandler = DefaultBackPressHandler(this) { uiEvent ->
        when(uiEvent) {
            is UiEvent.Back -> {
                super.onBackPressed()
                true
            }
            else -> false
        }
    }

    override fun onBackPressed() {
        viewModel.handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initView()
        bindActions()
    }

    override fun createViewModel(): BoxDetailsBeforeViewModel {
        // The open type comes from the intent extra and defaults to 1 when absent, then reaches
        // the view model through the factory.
        val typeOfOpen = getOpenType()

        val factory = ViewModelFactory {
            BoxDetailsBeforeViewModel(application, typeOfOpen)
        }

        // ViewModelProviders reuses an existing instance across configuration changes, so the
        // factory lambda only runs when none exists yet.
        return ViewModelProviders.of(this, factory).get(BoxDetailsBeforeViewModel::class.java)
    }

    private fun initView() {
        setContentView(LayoutIds.activity_box_detail_before)
        setupToolbar()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(IdRes.box_details_before_input_toolbar))

        supportActionBar?.let { bar ->
            bar.applyNavigationIcon(DrawableRes.ic_arrow_left_primary_color)
        }

        // An empty title keeps the activity label from showing in the toolbar.
        title = ""
    }

    private fun getOpenType(): Int = intent.getIntExtra("OpenBoxDetailsBeforeCommand.TYPE_OF_OPEN", 1)

    private fun bindActions() {

        // Navigation clicks are throttled to drop rapid repeats, while the register and login
        // streams are passed unthrottled.
        val closeClicks = ToolbarClicks.navigationClicks(findViewById<Toolbar>(IdRes.box_details_before_input_toolbar)).throttle()
        val registerClicks = findViewById<Button>(IdRes.box_details_before_register_button).clicks()
        val loginClicks = findViewById<Button>(IdRes.box_details_before_login_button).clicks()
        viewModel.bind(closeClicks, registerClicks, loginClicks)

        // Null boxes are skipped, leaving the current image in place.
        viewModel.box.observe(this, Observer { box ->
            if (box != null) {
                loadBoxImage(box)
            }
        })
    }

    fun loadBoxImage(box: Box?) {
        // Nothing is loaded when the box, its image or the thumbnail URL is null. The same
        // placeholder drawable is passed to two of the request options.
        box?.image?.getUrl(ItemImage.Type.BOX_THUMBNAIL)?.let{ url ->
            val placeholder = DrawableRes.ic_box_placeholder
            val requestOptions = RequestOptions()
                .Z(Int.MIN_VALUE)
                .d0(placeholder)
                .h(placeholder)
            ImageLoaders.load(url, findViewById<ImageView>(IdRes.box_details_before_input_box_image), requestOptions)
        }
    }
}
