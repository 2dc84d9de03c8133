/*
 * Dialog about push notifications whose text, colours and icons come from a parcelable argument,
 * with a settings button and a cancel button. newInstance stores the resources in the arguments.
 * The base class builds the view model and behaviours in onCreate, and onCreateView inflates the
 * binding. onViewCreated animates the banner, fills in the resources and passes both buttons'
 * click streams to the view model. Actions the model emits reach the factory callback, which
 * either opens app settings or dismisses the dialog.
 */
package com.norvino.beneficiary.booking.checkout.pushnotificationdialog.fragments

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import app.ui.binding.PushNotificationDialogBinding
import bundles.bundleOf
import app.connectivity.ActivityCallbacks
import com.norvino.beneficiary.booking.checkout.dialogfragment.BaseNorvinoBehaviourDialogFragment
import com.norvino.beneficiary.booking.checkout.pushnotificationdialog.models.PushNotificationDialogResources
import com.norvino.beneficiary.core.utils.clicks
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import definitions.Behaviour
import events.LiveState
import factories.ActivityBehaviourFactory
import factories.BehaviourFactory
import optionals.ifBothPresent
import providers.viewModelFactory
import pushnotifications.PushNotificationViewModel
import requests.AppSettingsRequest
import scopes.fragmentScope
import app.flags.AnimResources
import app.flags.AppStyles

class PushNotificationDialog : BaseNorvinoBehaviourDialogFragment<PushNotificationViewModel>() {

    private var binding: PushNotificationDialogBinding? = null
    /**
     * This is read lazily from the arguments set in newInstance; it is null if the key is absent.
     */
    private val resources = lazy<PushNotificationDialogResources?> {
        requireArguments().getParcelable(IS_PROVISIONAL)
    }

    private fun dismissDialog() {
        this.dismiss()
    }

    private fun getDialogResources() = resources.value

    override fun createModel(): PushNotificationViewModel {
        // The view model is resolved through the fragment's scope and stored in its ViewModelStore
        val ownerProducer: () -> Fragment = { this }
        val scope = fragmentScope(this)
        val factoryProducer = {
            viewModelFactory(
                ownerProducer(),
                PushNotificationViewModel::class,
                null,
                null,
                null,
                scope
            )
        }
        // Calling .value forces creation during onCreate rather than on first use, and later
        // requests on the same store return the instance already there.
        return createViewModelLazy(
            PushNotificationViewModel::class,
            { ownerProducer().viewModelStore },
            factoryProducer
        ).value
    }

    /**
     * When the fragment is not attached, activity is null and the fallback factory yields no
     * behaviours, so no action is handled.
     */
    override fun createBehaviourFactory(): BehaviourFactory {
        return activity?.let { activity ->
            ActivityBehaviourFactory(activity) { event ->
                when (event) {
                    // Each branch reports whether it handled the event, and any other LiveState
                    // yields false.
                    LiveState.OpenSettings -> {
                        openAppSettings()
                        true
                    }
                    LiveState.Dismiss -> {
                        dismissDialog()
                        true
                    }
                    else -> false
                }
            }
        } ?: object : BehaviourFactory {
            override fun createBehaviours(behaviours: List<Behaviour>)
            : List<ActivityCallbacks> = listOf()
        }
    }

    /**
     * This must run while the binding exists, because getBinding throws on null; onViewCreated
     * calls it after bindResources.
     */
    private fun bindButtons() {
        this.model.handleButtonClicks(
            getBinding().pushNotificationSettingsButton.clicks(),
            getBinding().pushNotificationCancelButton.clicks()
        )
    }

    private fun bindResources() {
        // The block gets non-null context and resources. When ifBothPresent returns null instead,
        // the fallback only logs and the views keep what inflation gave them.
        ifBothPresent(context, getDialogResources()) { context, resources ->
            getBinding().background.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(context, resources.backgroundColorRes)
            )
            getBinding().title.setText(context.getString(resources.titleRes))
            getBinding().confirmedLabel.setImageDrawable(
                context.getDrawable(resources.confirmedIconRes)
            )
            getBinding().stateIcon.setImageDrawable(
                context.getDrawable(resources.stateIconRes)
            )
            getBinding().stateText.setText(context.getString(resources.stateTextRes))
            getBinding().text.setText(context.getString(resources.textRes))
        } ?: Logger.log(
            "PushNotificationDialog",
            "context and/or pushNotificationDialogResources missing"
        )
    }

    private fun openAppSettings() {
        Logger.log("PushNotificationDialog", "openAppSettings")
        // This needs an attached activity, since a null activity makes the cast throw; the dialog
        // is dismissed once navigation starts.
        AppSettingsRequest(activity as Activity).navigate()
        dismissDialog()
    }

    companion object {
        private const val IS_PROVISIONAL = "PushNotificationDialog.isProvisional"

        fun newInstance(
            pushNotificationDialogResources: PushNotificationDialogResources
        ) = PushNotificationDialog().apply {
            // setStyle is called before the dialog is created, so the no-title WideDialog style
            // applies.
            setStyle(DialogFragment.STYLE_NO_TITLE, AppStyles.WideDialog)
            // The resources go under IS_PROVISIONAL, the same key the lazy resources reads back.
            arguments = bundleOf(IS_PROVISIONAL to pushNotificationDialogResources)
        }
    }

    /**
     * This is valid only between onCreateView and onDestroyView; outside that window the !!
     * throws.
     */
    fun getBinding(): PushNotificationDialogBinding = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The window background is made transparent so only the layout's own background shows.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        binding = PushNotificationDialogBinding.inflate(
            inflater,
            container,
            false
        )
        return getBinding().root
    }

    override fun onDestroyView() {
        // The binding is released because the fragment can outlive its view hierarchy.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val animation = AnimationUtils.loadAnimation(
            view.context,
            AnimResources.bounce_animation_with_alpha
        )
        getBinding().banner.startAnimation(animation)
        bindResources()
        bindButtons()
    }
}
