/*
 * Shared parent activity that applies the stored app locale to the base context, sets the title
 * from the manifest label, logs each lifecycle callback and reports screen visibility to a
 * tracker. Back presses and the toolbar home button both end in finishWithFadeAnimation, which
 * finishes with a fade transition. Dependencies come from Koin, and the locale manager is already
 * read in attachBaseContext, before onCreate runs.
 */
package com.norvino.beneficiary.booking.checkout.base

import actions.UiAction
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import context.LocaleContextWrapper
import dispatch.ActionDispatcher
import locale.LanguageManager
import org.koin.android.ext.android.inject
import app.flags.AnimResources
import tracking.ScreenTracker

/**
 * Base activity that tracks screen lifecycle and handles common UI concerns
 * like activity label, fade animation on back press, and screen tracking.
 */
abstract class BaseActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "BaseActivity"
    }

    /**
     * Koin resolves this lazily on first access; onCreate, onPause and onResume are its only
     * callers here.
     */
    private val screenTracker: ScreenTracker by inject()

    protected val actionDispatcher: ActionDispatcher by inject()

    private val localeManager: LanguageManager by inject()

    /**
     * Set to true in [onCreate] and [onStart], and back to false in [onStop].
     */
    private var started = false

    /**
     * Lets subclasses check visibility without being able to change the flag.
     */
    protected val isStarted: Boolean get() = started

    /**
     * Looks up this activity's manifest entry; a labelRes of 0 means no label resource was
     * declared, so the current title is kept.
     */
    private fun applyActivityLabel() {
        try {
            val info = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
            if (info.labelRes != 0) setTitle(info.labelRes)
        } catch (e: PackageManager.NameNotFoundException) {
            // keep existing title
        }
    }

    fun showMessage(
        title: String,
        message: String,
        subtitle: String? = null,
        footer: String? = null,
        cancelable: Boolean,
        positiveButton: DialogInterface.OnClickListener? = null,
        negativeButton: DialogInterface.OnClickListener? = null,
        finishOnDismiss: Boolean = false
    ) {
        // no-op in this base class
    }

    /**
     * On API levels below 26, base context resources are read before the override configuration is applied;
     * newer levels skip this read.
     */
    override fun applyOverrideConfiguration(configuration: Configuration?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            baseContext.resources // touched before the override on pre-O devices
        }
        super.applyOverrideConfiguration(configuration)
    }

    /**
     * Runs before onCreate, so the locale is read before initialize has been called; with no
     * current locale the context is attached unwrapped.
     */
    override fun attachBaseContext(newBase: Context) {
        val locale = localeManager.currentLocale
        if (locale != null) {
            super.attachBaseContext(LocaleContextWrapper.wrap(newBase, locale))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onBackPressed() {
        finishWithFadeAnimation()
    }

    /**
     * super.onCreate runs first, then the locale manager is initialized, the manifest label is
     * applied and the screen is tracked once per creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        localeManager.initialize()
        Logger.d(TAG, "onCreate ${javaClass.simpleName}")
        applyActivityLabel()
        started = true
        screenTracker.trackScreen()
    }

    override fun onDestroy() {
        Logger.d(TAG, "onDestroy ${javaClass.simpleName}")
        super.onDestroy()
    }

    /**
     * The toolbar up arrow is handled exactly like a back press, so it also fades out.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        Logger.d(TAG, "onPause ${javaClass.simpleName}")
        // Paired with resume in onResume, so the tracker sees each foreground interval.
        screenTracker.pause()
    }

    override fun onResume() {
        super.onResume()
        Logger.d(TAG, "onResume ${javaClass.simpleName}")
        screenTracker.resume(this)
    }

    override fun onStart() {
        Logger.d(TAG, "onStart ${javaClass.simpleName}")
        super.onStart()
        started = true
    }

    override fun onStop() {
        Logger.d(TAG, "onStop ${javaClass.simpleName}")
        super.onStop()
        started = false
    }


    protected fun finishWithFadeAnimation() {
        // Calls the superclass back handling directly; calling the overridden onBackPressed here
        // would loop back into this method.
        super.onBackPressed()
        // Placed after the finish so the fade replaces the default exit transition.
        overridePendingTransition(AnimResources.fade_in, AnimResources.fade_out)
    }

    fun dispatchAction(action: UiAction) {
        actionDispatcher.dispatch(action)
    }
}
