/*
 * Hosts the retail homepage: it lays out the toolbar, sends the homepage button's clicks to the
 * view model, enables that button only while connected, and offers log-out from the toolbar.
 * onCreate runs layout, listeners and observers in that order, because the later steps use views
 * made by initLayout. logOutView is created in initLayout and gets its listener in
 * initClickListeners. onCreateOptionsMenu then styles it and installs it as the sign-out item's
 * action view. Back presses go to the model, and the resulting GoBackOneScreen event returns
 * through the behaviour factory, which performs the real back navigation.
 */
package com.norvino.smartboxbeneficiary.views.retailhomepage.activities

import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.retailhomepage.viewmodels.RetailHomepageViewModel

class RetailHomepageActivity : BaseNorvinoBehaviourActivity<RetailHomepageViewModel>() {

    /**
     * Built in code instead of inflated, so it exists before the menu does and can take its click
     * listener early.
     */
    private lateinit var logOutView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initLayout must come first: the two later steps look up views and use logOutView, which
        // it creates.
        initLayout()
        initClickListeners()
        initObservables()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_retail_homepage)
        setSupportActionBar(findViewById<Toolbar>(R.id.retail_homepage_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // An empty title keeps the activity label out of the toolbar.
        title = ""
        logOutView = TextView(this)
    }

    private fun initClickListeners() {
        model.bindHomepageClick(findViewById<Button>(R.id.retail_homepage_button).clicksThrottle())

        logOutView.setOnClickListener {
            // Only the positive button logs out, via the global store; the negative button just
            // cancels the dialog.
            showMessage(
                R.string.side_menu_log_out,
                R.string.side_menu_log_out_message,
                DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_NEGATIVE -> {
                            dialog.cancel()
                        }
                        DialogInterface.BUTTON_POSITIVE -> {
                            dialog.dismiss()
                            mainStore.dispatch(AuthenticationActions.logout())
                        }
                    }
                })
        }
    }

    private fun initObservables() {
        // The homepage button follows connectivity; a null value leaves its enabled state as it
        // was.
        model.getConnectivityStateLive().observe(this, Observer {
            it?.let { isConnected ->
                findViewById<Button>(R.id.retail_homepage_button).isEnabled = isConnected
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from later screens, so all boxes in the store
        // are cleared whenever the homepage shows again.
        mainStore.dispatch(BoxesActions.ClearAllBoxes)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.retail_homepage, menu)

        logOutView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        logOutView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        logOutView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        logOutView.typeface = ResourcesCompat.getFont(this, R.font.din_comp_medium)
        logOutView.text = getString(R.string.side_menu_log_out)
        // Right padding of 16 dp, converted to pixels, keeps the label away from the toolbar's
        // edge.
        logOutView.setPadding(0, 0, Utils.dpToPixel(16), 0)
        // If the menu or the sign-out item is absent, the ?. chain skips this and logOutView is
        // never shown.
        menu?.findItem(R.id.retail_homepage_sign_out)?.actionView = logOutView

        return super.onCreateOptionsMenu(menu)
    }

    override fun newState(state: NorvinoState) {
        // While rebooted is true, state updates stop here and never reach the base handling.
        if (rebooted) {
            return
        }
        super.newState(state)
    }

    override fun onBackPressed() {
        // Back is not handled directly; the model decides, and the real back step happens in the
        // factory handler below.
        model.backPressed()
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory =
        ConnectivityBehaviourFactory(this) {
            // For GoBackOneScreen it calls the inherited onBackPressed, which skips this class's
            // override and so does not loop back to the model, then returns true; every other
            // event returns false.
            return@ConnectivityBehaviourFactory when (it) {
                is ScreenEvent.GoBackOneScreen -> {
                    super.onBackPressed()
                    true
                }
                else -> false
            }
        }

    override fun createViewModel(): RetailHomepageViewModel =
        ViewModelProviders.of(this).get(RetailHomepageViewModel::class.java)
}
