/*
 * Base activity for screens that render a view model's state. onCreate sets the content view,
 * binds the view model so each state is rendered and then pushed into stateFlow, and turns each
 * pushed state into an analytics screen event for eventDispatcher. The lifecycle callbacks pass
 * save, restore and start to the view model and pause, resume and stop to eventDispatcher, and
 * each resume runs an app mode check. Dialogs go through showMessage2, which keeps at most one
 * dialog in the dialog field, and the base context is wrapped in the locale from configManager.
 */
package com.norvino.beneficiary.common_ui.base

import aj.ShowScreen
import aj.ViewLifecycleManager
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import bj.MessageEvent
import events.UiEvent
import fj.ModeCheckResult
import fj.ModeChecker
import fj.ModeConfirmer
import fj.ModeHandler
import fj.ModeResolver
import fj.StateStore
import com.norvino.smartboxbeneficiary.R
import hk.SessionTracker
import jf.ModeNotifier
import jf.ModeSuggestionHandler
import jf.ModeSwitcher
import kf.StatePersistence
import kf.bind
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import of.FlagProvider
import of.FlagStore
import org.koin.android.ext.android.inject
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import utils.PlaceholderUtils
import app.checkout.LocaleProvider
import xf.LocaleHelper
import analytics.AnalyticsTracker
import viewstate.BaseViewState
import com.norvino.smartboxbeneficiary.system.LanguageManager
import screens.ScreenType
import tracking.ScreenTrackingInfo
import util.AppConfig

abstract class BaseStateViewBindingActivity<Binding, ViewModel : StatePersistence<State>, State : BaseViewState> : AppCompatActivity() {
    /**
     * Defaults to getPresenter(), so a subclass overrides either one. When both are null, onCreate
     * sends one screen event for a null state instead of following states.
     */
    protected open val viewModel: ViewModel?
        get() = getPresenter()

    /** The presenter of a screen that names it so rather than [viewModel]. */
    protected open fun getPresenter(): ViewModel? = null

    /** The screen's view, unless it makes it in [createContentView]. */
    protected open val rootView: View? = null

    /** The analytics screen that the screen shows. */
    protected open val screenType: ScreenType? = null
    protected open val analyticsScreen: ScreenTrackingInfo? = null

    /** How prices and dates show. */
    val appSettings: AppConfig by inject()
    val languageManager = LanguageManager

    val configManager: LocaleProvider by inject()
    val eventDispatcher: ViewLifecycleManager by inject()
    val analyticsTracker: AnalyticsTracker by inject()
    private val sessionTracker: SessionTracker by inject()
    private val modeResolver: ModeResolver by inject()
    private val modeConfirmer: ModeConfirmer by inject()
    private val modeChecker: ModeChecker by inject()
    private val modeHandler: ModeHandler by inject()
    val stateStore: StateStore by inject()
    val flagStore: FlagStore by inject()
    val flagProvider: FlagProvider by inject()

    protected val logger: Logger by inject()
    /**
     * Latest state handed to bind's callback. It starts null, and that null is filtered out, so no
     * screen event is sent before the first state arrives.
     */
    private val stateFlow = MutableStateFlow<State?>(null)

    /**
     * The one dialog this activity tracks; showMessage2 uses it to avoid stacking dialogs, and
     * onDestroy dismisses it.
     */
    private var dialog: AlertDialog? = null


    /**
     * When false, the resolver is skipped and the result is treated as UPDATED, so the validity
     * and reminder checks still run.
     */
    protected open fun isAppModeCheckEnabled(): Boolean = true

    /**
     * Throws IllegalStateException when neither rootView nor this method is overridden.
     */
    protected open fun createContentView(): View = checkNotNull(rootView)
    protected open fun renderState(state: State) = render(state)
    protected open fun render(state: State) {}

    /**
     * By default the state is ignored and the event name comes from analyticsScreen's screenType;
     * a null analyticsScreen yields null, which the flow in onCreate drops.
     */
    protected open fun createScreen(state: State?): UiEvent? {
        return analyticsScreen?.let { UiEvent.Screen(it.screenType.name) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is set before binding, so views exist when the first state is rendered.
        setContentView(createContentView())
        configManager.refresh()
        // The collection runs in lifecycleScope and ends when the activity is destroyed. Each
        // non-null state maps to an event, and states that map to null send nothing.
        viewModel?.let { viewModel ->
            stateFlow
                .filterNotNull()
                .map { createScreen(it) }
                .filterNotNull()
                .onEach { eventDispatcher.display(it) }
                .launchIn(lifecycleScope)
        } ?: eventDispatcher.display(createScreen(null))

        // Rendering happens before stateFlow is updated, so the screen event follows the render.
        // Because StateFlow skips values equal to the current one, a repeated equal state is
        // rendered again but sends no second event.
        bind(this, viewModel) { state, _ ->
            renderState(state as State)
            stateFlow.value = state
        }
    }

    private fun checkAppMode() {
        lifecycleScope.launch {
            // Example: with the check disabled the result is UPDATED, so an invalid mode switches
            // and a valid one may show a reminder.
            val result = if (isAppModeCheckEnabled()) modeResolver.resolve() else ModeCheckResult.UPDATED

            // A declined suggestion falls through to the suggestion handler
            if (result == ModeCheckResult.SUGGEST) {
                // confirm suspends inside this coroutine; an accepted suggestion ends the check
                // here.
                val userAccepted = modeConfirmer.confirm()
                if (userAccepted) return@launch
            }

            when (result) {
                ModeCheckResult.UPDATED -> {
                    // An invalid mode takes precedence, so at most one of switching or reminding
                    // happens.
                    if (!modeChecker.isValid()) {
                        ModeSwitcher.switchMode(this@BaseStateViewBindingActivity)
                    } else if (modeHandler.shouldNotify()) {
                        ModeNotifier.showReminder(this@BaseStateViewBindingActivity)
                    }
                }

                else -> ModeSuggestionHandler.handle(this@BaseStateViewBindingActivity, result)
            }
        }
    }

    fun showDialog(titleRes: Int, messageRes: Int, cancelable: Boolean = false, positiveButtonRes: Int = R.string.ok) =
        showMessageResources(titleRes, messageRes, cancelable, positiveButtonRes)

    fun showMessageResources(
        titleId: Int,
        messageId: Int,
        cancelable: Boolean = false,
        positiveText: Int = R.string.ok,
        positiveListener: DialogInterface.OnClickListener? = null,
        negativeText: Int? = null,
        negativeListener: DialogInterface.OnClickListener? = null,
        cancelListener: DialogInterface.OnCancelListener? = null,
    ) {
        // Resource ids become strings here, and the negative button is added only when an id is
        // given. Because dismissPrevious is false, a dialog already on screen keeps the new one
        // from appearing.
        showMessage2(
            title = getString(titleId),
            message = getString(messageId),
            cancelable = cancelable,
            positiveText = getString(positiveText),
            positiveListener = positiveListener,
            negativeText = negativeText?.let { getString(it) },
            negativeListener = negativeListener,
            dismissPrevious = false,
            cancelListener = cancelListener,
        )
    }

    fun showMessage2(
        title: String,
        message: String,
        cancelable: Boolean,
        positiveText: String? = null,
        positiveListener: DialogInterface.OnClickListener? = null,
        negativeText: String? = null,
        negativeListener: DialogInterface.OnClickListener? = null,
        dismissPrevious: Boolean = false,
        cancelListener: DialogInterface.OnCancelListener? = null
    ) {
        if (isFinishing) return // Skip if activity is not active
        val tag = javaClass.simpleName
        // Placeholders are filled for display and logging only; the MessageEvent below carries the
        // unfilled title and message.
        val titleTxt = PlaceholderUtils.fill(title, "brand" to "Giftora")
        val messageTxt = PlaceholderUtils.fill(message, "brand" to "Giftora")
        logger.log(tag, "showMessage() title: $titleTxt message: $messageTxt positive: $positiveText negative: $negativeText")
        val dialogBuilder = AlertDialog.Builder(this)
            .setTitle(titleTxt)
            .setMessage(messageTxt)
            .setCancelable(cancelable)
        if (positiveText != null)
            // A button is added only for non-null text; with neither text, the dialog can only be
            // left by cancelling, and only when cancelable.
            dialogBuilder.setPositiveButton(positiveText) { dialog, which ->
                positiveListener?.onClick(dialog, which)
                logger.log(tag, "setPositiveButton")
                eventDispatcher.dispatch(MessageEvent(title = title, message = message, buttonText = positiveText))
            }
        if (negativeText != null)
            // Unlike the positive button, this logs before calling the caller's listener; both
            // dispatch their event last.
            dialogBuilder.setNegativeButton(negativeText) { dialog, which ->
                logger.log(tag, "setNegativeButton")
                negativeListener?.onClick(dialog, which)
                eventDispatcher.dispatch(MessageEvent(title = title, message = message, buttonText = negativeText))
            }
        if (cancelListener != null)
            dialogBuilder.setOnCancelListener(cancelListener)

        // Example: two calls in a row with dismissPrevious false show only the first dialog, and
        // the second builder is discarded. With true, the first dialog is dismissed and the second
        // is shown.
        if (dismissPrevious) dialog?.dismiss()
        if (dialog?.isShowing != true) {
            dialog = dialogBuilder.create().also { it.show() }
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // The passed configuration is not used; the one from the context wrapped in the current
        // locale is applied instead.
        super.applyOverrideConfiguration(
            LocaleHelper.wrap(this, configManager.currentLocale()).resources.configuration
        )
    }

    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate; configManager is resolved lazily by Koin on this first
        // access.
        super.attachBaseContext(
            LocaleHelper.wrap(newBase, configManager.currentLocale())
        )
    }

    override fun onPause() {
        super.onPause()
        eventDispatcher.pause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // The view model is restored before super restores the view hierarchy state.
        viewModel?.restore(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        sessionTracker.startSession()
        eventDispatcher.resume(this)
        checkAppMode()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The view model writes into the same bundle before super adds the view state.
        viewModel?.save(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        // The view model is started before the framework's onStart runs.
        viewModel?.start()
        super.onStart()
    }

    override fun onStop() {
        eventDispatcher.stop()
        super.onStop()
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity, and clearing the
        // field drops the reference.
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    protected fun showScreen(screen: UiEvent) {
        // Unlike the screen events from onCreate, which go through display, this wraps the screen
        // in ShowScreen and sends it through dispatch.
        eventDispatcher.dispatch(ShowScreen(screen, "", ""))
    }

}
