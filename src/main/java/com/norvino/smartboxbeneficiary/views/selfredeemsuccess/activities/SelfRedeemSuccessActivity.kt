/*
 * Shows the success screen of a self redeem: intro and conclusion texts, a people-count line, the
 * list of redeemed experiences, a Done action in the toolbar and a share button. The view model is
 * built from the intent's full activity id and experience id. Clicks from Done and Share go to the
 * view model, and the actions it emits through model.action are handled here: Done ends the self
 * redeem, Share captures the screen as an image. doneView is created in initContent and bound to
 * the view model in onCreate, but it is only styled and placed in the menu later, in
 * onCreateOptionsMenu.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemsuccess.activities

import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.platform.toSpanned
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.state.states.Experience
import com.norvino.smartboxbeneficiary.system.utilities.Utils
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.utils.ExperienceComponentFactory
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.selfredeemsuccess.viewmodels.DoneClickedAction
import com.norvino.smartboxbeneficiary.views.selfredeemsuccess.viewmodels.SelfRedeemSuccessViewModel
import com.norvino.smartboxbeneficiary.views.selfredeemsuccess.viewmodels.ShareClickedAction
import kotlinx.android.synthetic.main.activity_self_redeem_success.*
import org.jetbrains.anko.textColor

/**
 * Activity which displays the success screen of a self redeem, with the list of experiences
 */

class SelfRedeemSuccessActivity : BaseNorvinoBehaviourActivity<SelfRedeemSuccessViewModel>() {

    ///////////////////////////////////////////////////////////////////////////
    // Companion
    ///////////////////////////////////////////////////////////////////////////
    companion object {
        const val TAG = "SelfRedeemSuccessActivity"
        /**
         * Intent extra holding the FullActivityId parcelable read in createViewModel.
         */
        const val FULL_ACTIVITY_KEY = "SelfRedeemSuccessActivity.fullActivity"
        /**
         * Intent extra holding the experience id string read in createViewModel.
         */
        const val EXPERIENCE_KEY = "SelfRedeemSuccessActivity.experience"
    }

    /// View

    private lateinit var doneView: TextView

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initContent()
        initClickListeners()
        // Observers are registered last, so the views and the doneView instance already exist when
        // the first values arrive.
        initObservables()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private setup
    ///////////////////////////////////////////////////////////////////////////

    private fun initLayout() {

        setContentView(R.layout.activity_self_redeem_success)

        /// AppBar
        setSupportActionBar(self_redeem_success_toolbar)
        title = getString(R.string.redeem)
    }

    private fun initContent() {
        // Created here so initClickListeners can bind its clicks; it has no parent until
        // onCreateOptionsMenu makes it the action view of the self_redeem_done item.
        doneView = TextView(this)

        // Set message related to activity
        self_redeem_success_title.text =
                getString(R.string.self_redeem_success_introduction_text).replacePlaceholders().toSpanned()
        self_redeem_success_message_2.text =
                getString(R.string.self_redeem_success_conclusion_text).replacePlaceholders().toSpanned()
    }

    private fun initClickListeners() {
        // Both throttled click streams go to the view model; the actions that come back are
        // dispatched in initObservables.
        model.bindClicks(doneView.clicksThrottle(),
                self_redeem_success_share_button.clicksThrottle())
    }

    private fun initObservables() {

        /// Action observer

        model.action.observe(this, Observer {
            // Action types other than these two are ignored.
            if (it is DoneClickedAction) {
                onDoneClickedAction()
            } else if (it is ShareClickedAction) {
                onShareClickedAction()
            }
        })

        model.currentActivityLive.observe(this, Observer {
            it?.let {
                // peopleNumber is compared as a string, so only exactly "1" picks the singular
                // text: "2", "0" or "01" all get the plural text. The !! throws if peopleNumber is
                // null.
                self_redeem_success_people_number.text = if (it.peopleNumber!! != "1") {
                    getString(R.string.self_redeem_success_view_people_number_text).replacePlaceholders()
                } else {
                    getString(R.string.self_redeem_success_view_people_number_singular_text)
                }
            }
        })

        // Experiences

        model.experiencesLive.observe(this, Observer {
            it?.let {
                fillWithExperiences(self_redeem_success_components, it)
            }
        })

    }

    private fun fillWithExperiences(viewGroup: LinearLayout, experiencesList: List<Experience>) {

        // Rows are added only while the container is empty, so a repeated emission of the list
        // adds no duplicates and leaves the first rows in place.
        if (viewGroup.childCount == 0)
            for (experience in 0 until experiencesList.size) {
                // The container's context is cast to Activity to get its inflater. Each experience
                // is inflated from rv_experience_component and appended in list order.
                viewGroup.addView(ExperienceComponentFactory.createComponentForActivity((viewGroup.context as android.app.Activity).layoutInflater, viewGroup,
                        experiencesList[experience], R.layout.rv_experience_component))
            }
    }

    ///////////////////////////////////////////////////////////////////
    // Rx Subscriptions
    ///////////////////////////////////////////////////////////////////

    private fun onDoneClickedAction() {
        // A disabled view fires no click listener, so further taps on Done are ignored while
        // endSelfRedeem runs.
        doneView.isEnabled = false
        model.endSelfRedeem()
    }

    private fun onShareClickedAction() {
        shareScreen()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////

    private fun shareScreen() {
        // The share button and the Done item are hidden before the bitmap is taken so they are not
        // in the image, then shown again. The capture happens in between.
        prepareLayout()
        val bitmap = Utils.createBitmapFromView(self_redeem_success_constraint)
        Utils.shareImage(this, bitmap, getString(R.string.self_redeem_email_subject).replacePlaceholders())
        restoreLayout()
    }

    private fun prepareLayout() {
        self_redeem_success_share_button.visibility = View.GONE
        // optionsMenu is still null before onCreateOptionsMenu has run, and the null-safe call
        // then skips the item.
        optionsMenu?.findItem(R.id.self_redeem_done)?.isVisible = false

    }

    private fun restoreLayout() {
        self_redeem_success_share_button.visibility = View.VISIBLE
        optionsMenu?.findItem(R.id.self_redeem_done)?.isVisible = true
    }

    ///////////////////////////////////////////////////////////////////
    // Menu
    ///////////////////////////////////////////////////////////////////
    override fun onBackPressed() {
        // super is not called, so back does not finish the activity here; leaving the screen is
        // left to endSelfRedeem, as with Done.
        model.endSelfRedeem()
    }

    private var optionsMenu: Menu? = null

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.self_redeem, menu)
        // Kept so prepareLayout and restoreLayout can toggle the Done item around a screen
        // capture.
        optionsMenu = menu

        doneView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        doneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        doneView.textColor = ContextCompat.getColor(this, R.color.colorPrimary)

        doneView.typeface = ResourcesCompat.getFont(this, R.font.din_comp_medium)
        doneView.text = getString(R.string.done)
        // Only right padding is set: 16 dp, converted to pixels, so the text keeps a gap from the
        // toolbar edge.
        doneView.setPadding(0, 0, Utils.dpToPixel(16), 0)

        // From here on doneView stands in for the menu item, and its taps reach the view model
        // through the click stream bound in initClickListeners.
        menu?.findItem(R.id.self_redeem_done)?.actionView = doneView

        return super.onCreateOptionsMenu(menu)
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory = ConnectivityBehaviourFactory(this)

    override fun createViewModel(): SelfRedeemSuccessViewModel {

        // A missing extra yields null, which is passed to the view model unchanged, as is a
        // missing experience id.
        val fullActivityId = intent.getParcelableExtra<FullActivityId>(FULL_ACTIVITY_KEY)
        val experienceId = intent.getStringExtra(EXPERIENCE_KEY)

        // ViewModelProviders returns the existing instance after a configuration change, so the
        // factory lambda, and with it the constructor, runs only when none exists yet.
        return ViewModelProviders.of(this,
                BaseViewModelFactory {
                    SelfRedeemSuccessViewModel(application, fullActivityId,
                            experienceId)
                }).get(SelfRedeemSuccessViewModel::class.java)
    }


}
