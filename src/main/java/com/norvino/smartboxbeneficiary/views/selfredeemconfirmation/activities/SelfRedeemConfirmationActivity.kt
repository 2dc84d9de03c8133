/*
 * Shows a confirmation screen for redeeming an activity from a box, and fills in the box name and
 * two message texts from a view model built from the intent extras. The activity observes three
 * LiveData streams on SelfRedeemConfirmationViewModel: actions, state updates and connectivity. It
 * feeds throttled confirm, cancel and toolbar-navigation clicks back into the model through
 * bindClicks. Navigation comes back as screen events handled in the behaviour factory. Errors are
 * logged to tracking, then shown as a toast for HTTP errors or as a retry/cancel dialog otherwise.
 */
package com.norvino.smartboxbeneficiary.views.selfredeemconfirmation.activities

import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppError
import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.logSelfRedeemFailureAction
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.platform.toSpanned
import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.navigationClicks
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FullActivityId
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxPassCommand
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseViewModelFactory
import com.norvino.smartboxbeneficiary.views.selfredeemconfirmation.viewmodels.CancelClickedAction
import com.norvino.smartboxbeneficiary.views.selfredeemconfirmation.viewmodels.SelfRedeemConfirmationViewModel
import kotlinx.android.synthetic.main.activity_self_redeem_confirmation.*

class SelfRedeemConfirmationActivity : BaseNorvinoBehaviourActivity<SelfRedeemConfirmationViewModel>() {


    companion object {
        const val TAG = "SelfRedeemConfirmationActivity"
        /**
         * Both extra keys are prefixed with TAG, and createViewModel reads them back from the
         * launching intent.
         */
        const val FULL_ACTIVITY_KEY = "$TAG.fullActivity"
        const val EXPERIENCE_KEY = "$TAG.experience"
    }

    // initLayout must run before initContent, because the observers and bindClicks touch views
    // that exist only after setContentView.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initContent()
    }

    private fun initLayout() {
        setContentView(R.layout.activity_self_redeem_confirmation)
        setTitle(this@SelfRedeemConfirmationActivity.getString(R.string.redeem))

        // The toolbar has to be installed as the support action bar before supportActionBar is
        // non-null, so setupToolbarButton can only run after this.
        val toolbar: Toolbar = this.findViewById(R.id.self_redeem_conf_toolbar)
        this.setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setupToolbarButton(R.drawable.ic_i_chevron_left_primary_color)
        }
    }

    private fun initContent(){
        // Only CancelClickedAction is handled, and any other action type passes through the when
        // with no effect.
        model.action.observe(this, Observer {
            when(it){
                is CancelClickedAction -> onCancelClickedAction()
            }
        })

        model.stateUpdatedLive.observe(this, Observer {
            // A null state leaves every view unchanged; otherwise it is destructured into the box
            // and the activity.
            it?.let { (box, activity) ->
                self_redeem_conf_box_title.text = box.name
                // The message texts are set only when the activity has a partner with an address,
                // and otherwise the two message views keep whatever the layout gave them.
                if(activity.partner != null && activity.partner?.address != null){
                    val finalString = getString(R.string.self_redeem_confirmation_view_default_text)
                    // The resource text is not filled from the box or activity data; only
                    // replacePlaceholders changes it before it is rendered as styled text.
                    self_redeem_conf_message.text = finalString.replacePlaceholders().toSpanned()


                    val other = getString(R.string.self_redeem_confirmation_view_default_text_2)
                    self_redeem_conf_message_2.text = other.replacePlaceholders().toSpanned()
                }

            } })


        model.connectivityStateLive.observe(this, Observer {
            // Both buttons follow the same flag, so neither can be pressed while connectivity is
            // reported as false.
            it?.let { enabled ->
                sef_redeem_conf_confirm_button.isEnabled = enabled
                sef_redeem_conf_cancel_button.isEnabled = enabled
            }
        })

        // The argument order matters: confirm clicks, then cancel clicks, then toolbar navigation
        // clicks, which throttleUnit turns into Unit events.
        model.bindClicks(this.sef_redeem_conf_confirm_button.clicksThrottle(),
                this.sef_redeem_conf_cancel_button.clicksThrottle(),
                this.self_redeem_conf_toolbar.navigationClicks().throttleUnit())
    }

    private fun onCancelClickedAction() {
        openBoxPassWhereverItIs()
    }

    // Only dispatches ClearCurrentSearchAndActivities to the main store, and this method performs
    // no navigation itself.
    private fun openBoxPassWhereverItIs() {
        mainStore.dispatch(BoxesActions.ClearCurrentSearchAndActivities)
    }

    override fun showError(error: AppError) {
        // The failure is logged first with the current box's productId, which is null when there
        // is no current box, and the activity id held by the model.
        TrackingManager.logSelfRedeemFailureAction(mainStore.state.boxes.getCurrentBox()?.productId,model.fullActivityId.activityId)
        val localizedMessage = error.getLocalizedMessage(this)
        // HTTP errors get only a short toast, and the loading dialog and LoadingEnd are left
        // untouched on this path.
        if (error.type == AppError.Type.HTTP){
            Toast.makeText(this, localizedMessage, Toast.LENGTH_SHORT).show()
        }else{
            // On the non-HTTP path, the loading dialog is hidden and LoadingEnd is dispatched
            // before the retry/cancel dialog is shown.
            toggleLoadingDialog(false)
            mainStore.dispatch(GlobalActions.LoadingEnd)

            showMessage(
                    getString(error.title).replacePlaceholders(),
                    localizedMessage.replacePlaceholders(),
                    getString(R.string.retry),
                    getString(R.string.cancel),
                    false,
                    DialogInterface.OnClickListener { _, _ -> onPositiveDialogClick() },
                    DialogInterface.OnClickListener { _, _ -> onNegativeDialogClick() })
        }

    }

    // This does not call super. It clears the boxes error and hands the decision to the model, and
    // actual back navigation happens only through the GoBackOneScreen event below.
    override fun onBackPressed() {
        mainStore.dispatch(BoxesActions.ClearError)
        model.backPressed()
    }

    private fun onNegativeDialogClick() {
        model.onNegativeDialogButtonClicked()
    }

    private fun onPositiveDialogClick() {
        model.onPositiveDialogButtonClicked()
    }

    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        // The handler returns true for the two events it acts on and false for any other event.
        return ConnectivityBehaviourFactory(this, {evt ->
            when (evt) {
                is ScreenEvent.GoToBoxPassScreen ->{
                    OpenBoxPassCommand(this, evt.boxId).navigate()
                    true }
                is ScreenEvent.GoBackOneScreen ->{
                    // super.onBackPressed is called here because this class's override only
                    // notifies the model, so calling onBackPressed would just go back to the model
                    // again.
                    super.onBackPressed()
                    true }
                else -> false
            }
        })
    }

    override fun createViewModel(): SelfRedeemConfirmationViewModel {
        // Both extras are read without null checks and passed straight into the view model
        // constructor.
        val fullActivity = intent.getParcelableExtra<FullActivityId>(FULL_ACTIVITY_KEY)
        val experience = intent.getStringExtra(EXPERIENCE_KEY)
        // The factory lambda runs only when no view model exists yet for this activity, so after a
        // configuration change the model keeps the values from its first creation.
        return ViewModelProviders.of(
                this,
                BaseViewModelFactory {
                    SelfRedeemConfirmationViewModel(application, fullActivity, experience)
                }
        ).get(SelfRedeemConfirmationViewModel::class.java)
    }

}
