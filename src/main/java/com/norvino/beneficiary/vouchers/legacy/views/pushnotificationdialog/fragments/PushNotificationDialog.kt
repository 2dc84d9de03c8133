/*
 * Shows a push-notification prompt dialog whose colour, title, icons and texts come from a
 * PushNotificationDialogResources bundled into the arguments by newInstance. Once the view exists,
 * onViewCreated animates the banner, fills the views from those resources and hands the settings
 * and cancel button clicks to the view model. The view model's UiEvents come back through the
 * back-press handler from createBehaviour. That handler either navigates to app settings or
 * dismisses the dialog. Creating the dialog through newInstance matters: it sets both the style
 * and the arguments that the lazy resources property needs.
 */
package com.norvino.beneficiary.vouchers.legacy.views.pushnotificationdialog.fragments

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import com.norvino.beneficiary.vouchers.legacy.views.base.fragments.behaviours.BaseNorvinoBehaviourDialogFragment
import com.norvino.beneficiary.vouchers.legacy.views.pushnotificationdialog.models.PushNotificationDialogResources

import actions.BehaviourAction

import behaviours.Behaviour

import bundles.bundleOf

import events.UiEvent

import extensions.safeLet

import handlers.ActivityBackPressHandler
import handlers.BackPressHandler

import navigation.ActivityNavigationEvent

import navigator.AppNavigator

import res.AnimIds
import res.IdRes
import res.LayoutIds
import res.StyleIds

import viewmodel.PushNotificationViewModel

class PushNotificationDialog : BaseNorvinoBehaviourDialogFragment<PushNotificationViewModel>() {

    /**
     * Evaluated on first use; requireArguments throws if the fragment was created without
     * arguments, while a missing entry gives null and is handled in bindResources.
     */
    private val dialogResources: PushNotificationDialogResources? by lazy { requireArguments().getParcelable<PushNotificationDialogResources>(EXTRA_RESOURCE) }

    override fun createViewModel(): PushNotificationViewModel = ViewModelProvider(this).get(PushNotificationViewModel::class.java)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Clears the window's default background so only the inflated layout is drawn; the ?.
        // skips this when no dialog exists yet.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return inflater.inflate(LayoutIds.push_notification_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The animation is loaded from the view's context and started once per view creation.
        val animation: Animation = AnimationUtils.loadAnimation(view.context, AnimIds.bounce_animation_with_alpha)
        requireView().findViewById<ImageView>(IdRes.push_notification_banner).startAnimation(animation)

        bindResources()
        bindButtons()
    }

    private fun closeDialog() {
        dismiss()
    }

    /**
     * with(viewModel) makes bindClicks resolve on the view model; each clicks() call gives that
     * button's click stream.
     */
    private fun bindButtons() = with(viewModel) {
        val settingsClicks = requireView().findViewById<View>(IdRes.push_notification_settings_button).clicks()
        val cancelClicks = requireView().findViewById<View>(IdRes.push_notification_cancel_button).clicks()
        bindClicks(settingsClicks, cancelClicks)
    }

    private fun bindResources() {
        // The Elvis fallback logs when safeLet yields null, and in that case none of the views
        // below are filled in.
        safeLet(context, dialogResources) { context, resources ->
            requireView().findViewById<View>(IdRes.push_notification_background_color)
                    .backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, resources.backgroundColorRes))
            requireView().findViewById<TextView>(IdRes.push_notification_title)
                    .text = context.getString(resources.titleRes)
            requireView().findViewById<ImageView>(IdRes.push_notification_confirmed_label)
                    .setImageDrawable(context.getDrawable(resources.confirmedLabelRes))
            requireView().findViewById<ImageView>(IdRes.push_notification_state_icon)
                    .setImageDrawable(context.getDrawable(resources.stateIconRes))
            requireView().findViewById<TextView>(IdRes.push_notification_state_text)
                    .text = context.getString(resources.stateTextRes)
            requireView().findViewById<TextView>(IdRes.push_notification_text)
                    .text = context.getString(resources.textRes)
        } ?: Logger.log(LOG_TAG, "context and/or pushNotificationDialogResources missing")
    }

    /**
     * Logs first, then navigates using the host activity and dismisses; the cast to Activity
     * throws if the fragment is detached at that moment.
     */
    private fun openAppSettings() = Logger.log(LOG_TAG, "openAppSettings").also {
        AppNavigator.Default.navigate(ActivityNavigationEvent(activity as Activity))
        closeDialog()
    }

    /**
     * Returns true for CONFIRMED and CANCEL after acting on them and false for any other event;
     * with no host activity, EmptyBehaviours is used instead.
     */
    override fun createBehaviour(): BackPressHandler = activity?.let {
        ActivityBackPressHandler(it) { event ->
            when (event) {
                UiEvent.CONFIRMED -> {
                    openAppSettings()
                    true
                }
                UiEvent.CANCEL -> {
                    closeDialog()
                    true
                }
                else -> false
            }
        }
    } ?: EmptyBehaviours()

    // Fallback used when the dialog is not attached to an activity
    class EmptyBehaviours internal constructor() : BackPressHandler {
        // Maps any list of behaviours, empty or not, to no actions, so events have no effect here.
        override fun resolve(behaviours: List<Behaviour>): List<BehaviourAction> = emptyList()
    }

    companion object {

        /**
         * Key that newInstance stores the resources under and dialogResources reads them back
         * from.
         */
        private const val EXTRA_RESOURCE = "PushNotificationDialog.isProvisional"

        private const val LOG_TAG = "PushNotificationDialog"

        /**
         * setStyle is applied before the dialog is created; the arguments bundle holds the single
         * resources entry.
         */
        fun newInstance(pushNotificationDialogResources: PushNotificationDialogResources) = PushNotificationDialog()
                .apply {
                    setStyle(STYLE_NO_TITLE, StyleIds.WideDialog)
                    bundleOf(EXTRA_RESOURCE to pushNotificationDialogResources).apply {
                        arguments = this
                    }
                }
    }
}
