/*
 * Shows a dialog asking the user to allow push notifications, with its colour, texts and images
 * taken from a parcelable resources object given at creation. newInstance stores that object in
 * the fragment arguments, and a lazy property reads it back the first time initContent needs it.
 * After the view is created, the banner starts animating, the content is filled in, and both
 * buttons' click streams go to the view model. Screen events reach the navigation factory's
 * handler: GoToAppSettings opens the system settings and then dismisses the dialog, and
 * DismissPushNotificationDialog only dismisses it.
 */
package com.norvino.smartboxbeneficiary.views.pushnotificationdialog.fragments

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.norvino.smartboxbeneficiary.R
import androidx.core.os.bundleOf
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.routing.OpenAppSettingsCommand
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.NavigationBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ActivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.fragments.behaviours.BaseNorvinoBehaviourDialogFragment
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.Behaviour
import com.norvino.smartboxbeneficiary.views.pushnotificationdialog.models.PushNotificationDialogResources
import com.norvino.smartboxbeneficiary.views.pushnotificationdialog.viewmodels.PushNotificationDialogViewModel

/**
 * Dialog shown to users to prompt them to accept push notifications
 */

class PushNotificationDialog : BaseNorvinoBehaviourDialogFragment<PushNotificationDialogViewModel>() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // So that the dialog shows our default look and does'nt add any padding or decoration
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        return inflater.inflate(R.layout.push_notification_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The banner animation starts again each time the view is recreated.
        val animation = AnimationUtils.loadAnimation(view.context, R.anim.bounce_animation_with_alpha)
        requireView().findViewById<ImageView>(R.id.push_notification_banner).startAnimation(animation)

        initContent()
        initClickListeners()
    }

    private fun initContent() {
        // When multipleLet returns null, the fallback only logs, and the views keep the texts and
        // images defined in the layout.
        multipleLet(context, pushNotificationDialogResources) { context, resources ->

            requireView().findViewById<View>(R.id.push_notification_background_color).setBackgroundTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        resources.backgroundColorId
                    )
                )
            )
            // Every lookup uses requireView, so this must run only after onCreateView has returned
            // a view.
            requireView().findViewById<TextView>(R.id.push_notification_title).text =
                context.getString(resources.titleId)

            // Both the confirmed label background and the state icon come from resource ids in the
            // resources object, so each caller chooses the dialog's visual state.
            requireView().findViewById<ImageView>(R.id.push_notification_confirmed_label).setImageDrawable(
                context.getDrawable(
                    resources.confirmedLabelBackgroundId
                ))

            requireView().findViewById<ImageView>(R.id.push_notification_state_icon).setImageDrawable(
                context.getDrawable(
                    resources.confirmedLabelIconId
                ))

            requireView().findViewById<TextView>(R.id.push_notification_state_text).text =
                context.getString(resources.statusTextId)

            requireView().findViewById<TextView>(R.id.push_notification_text).text =
                context.getString(resources.textId)
        } ?: Log.d(
            TAG,
            "context and/or pushNotificationDialogResources missing"
        )
    }

    private fun initClickListeners() {
        // Each button's clicks are throttled before they reach the model. The settings stream is
        // passed first and the cancel stream second, and bindClicks takes them in that order.
        model.bindClicks(requireView().findViewById<Button>(R.id.push_notification_settings_button).clicksThrottle(),
                requireView().findViewById<Button>(R.id.push_notification_cancel_button).clicksThrottle())
    }

    /**
     * Without an activity, the fallback factory returns no behaviours, so no screen events are
     * handled. Otherwise the handler returns true for the two events it acts on and false for any
     * other.
     */
    override fun getBehaviourFactory(): ActivityBehaviourFactory {
        return  activity?.let {
            NavigationBehaviourFactory(it) { event ->
                when (event) {
                    ScreenEvent.GoToAppSettings -> {
                        openAppSettings()
                        true
                    }
                    ScreenEvent.DismissPushNotificationDialog -> {
                        dismissDialog()
                        true
                    }
                    else -> false
                }
            }
        } ?: object : ActivityBehaviourFactory {
            override fun get(behaviours: List<Behaviour>): List<ActivityBehaviour> = emptyList()
        }
    }

    private fun openAppSettings() {
        Log.d(TAG, "openAppSettings")
        // Closing the dialog after launching settings means it is not visible when the user comes
        // back.
        OpenAppSettingsCommand(activity as Activity).navigate()
        dismissDialog()
    }

    private fun dismissDialog() {
        dismiss()
    }
    
    companion object {
        /**
         * This is the bundle key that newInstance writes the resources under and the lazy property
         * reads them from.
         */
        const val PUSH_NOTIFICATION_DIALOG_RESOURCES: String =
                "PushNotificationDialog.isProvisional"

        fun newInstance(pushNotificationDialogResources: PushNotificationDialogResources) = PushNotificationDialog().apply {
            // The style is set before the dialog is shown, so it has no title bar and uses the
            // WideDialog theme.
            setStyle(STYLE_NO_TITLE, R.style.WideDialog)

            arguments = bundleOf(PUSH_NOTIFICATION_DIALOG_RESOURCES to pushNotificationDialogResources)
        }

        const val TAG = "PushNotificationDialog"
    }

    private val pushNotificationDialogResources: PushNotificationDialogResources? by lazy {
        // This throws if the fragment has no arguments. If the key is missing, it yields null, and
        // initContent then logs.
        arguments!!.getParcelable<PushNotificationDialogResources>(PUSH_NOTIFICATION_DIALOG_RESOURCES)
    }

    override fun createViewModel(): PushNotificationDialogViewModel {
        // Scoping to this fragment keeps one view model across configuration changes for as long
        // as the fragment exists.
        return ViewModelProviders.of(this).get(PushNotificationDialogViewModel::class.java)
    }
}
