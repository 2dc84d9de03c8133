/*
 * Base activity for screens: it applies the language context from LanguageManager before creation,
 * sets the title from the manifest label, and reports lifecycle steps to TrackingManager (start in
 * onCreate, resume and pause, stop in onDestroy). One AlertDialog field holds the current message
 * dialog, which showMessage fills and onDestroy dismisses. Broadcast handling runs in a set order:
 * createReceiver and createFilter, then registerReceiver, then unregisterReceiver, with
 * isReceiverRegistered keeping register and unregister paired.
 */
package com.norvino.smartboxbeneficiary.views.base.activities

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.logAlertPresentedAction
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import com.norvino.smartboxbeneficiary.system.utilities.Log

@SuppressLint("Registered")
abstract class BaseActivity: AppCompatActivity() {

    companion object {
        const val TAG = "BaseActivity"
    }

    /**
     * Holds at most one dialog; a new message is shown only when this one is null or hidden.
     */
    private var dialog: AlertDialog? = null
    /**
     * True from onCreate or onStart until onStop, so subclasses can tell whether the screen is
     * visible.
     */
    protected var isActive: Boolean = false
    var receiver: BroadcastReceiver? = null
    var filter: IntentFilter? = null
    /**
     * Set by registerReceiver and cleared by unregisterReceiver, so repeated calls of either do
     * nothing.
     */
    var isReceiverRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Log.v(TAG, "onCreate " + this::class.java.simpleName)
        refreshTitle()
        isActive = true

        TrackingManager.startLogging(this, javaClass.simpleName)
    }

    override fun attachBaseContext(newBase: Context?) {
        // The context is swapped here, before onCreate, so every resource lookup in this activity
        // uses the chosen language.
        super.attachBaseContext(LanguageManager.getUpdatedLanguageContext(newBase!!))
    }

    override fun onStart() {
        Log.v(TAG, "onStart " + this::class.java.simpleName)
        super.onStart()
        isActive = true
    }

    override fun onResume() {
        super.onResume()
        Log.v(TAG, "onResume ${this::class.java.simpleName}")
        TrackingManager.resumeLogging(this, javaClass.simpleName)
    }

    override fun onPause() {
        super.onPause()
        Log.v(TAG, "onPause ${this::class.java.simpleName}")
        TrackingManager.pauseLogging(this, javaClass.simpleName)
    }

    override fun onStop() {
        Log.v(TAG, "onStop " + this::class.java.simpleName)
        super.onStop()
        isActive = false
    }

    override fun onDestroy() {
        Log.v(TAG, "onDestroy " + this::class.java.simpleName)

        TrackingManager.stopLogging(this, javaClass.simpleName)
        // Dismissed and cleared before super.onDestroy so the dialog does not outlive its activity
        // window.
        dialog?.dismiss()
        dialog = null

        super.onDestroy()
    }

    protected fun inflate(layoutId: Int): View {
        // Inflating through an AppTheme wrapper with a null parent styles the view but leaves the
        // caller to attach it.
        val wrapper = ContextThemeWrapper(this, R.style.AppTheme)
        return LayoutInflater.from(wrapper).inflate(layoutId, null)
    }

    private fun refreshTitle() {
        try {
            val info = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
            // A labelRes of 0 means the manifest gives this activity no label resource, so the
            // default title stays.
            if (info.labelRes != 0) {
                setTitle(info.labelRes)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // It's ok
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            // The toolbar Up arrow acts as back, so it also gets the fade transition below.
            android.R.id.home -> {
                onBackPressed()
                true
            }else -> {
                super.onOptionsItemSelected(item)
            }
        }

    }

    /**
     * Resolves the string ids and shows a non-cancelable dialog with the same listener on both
     * buttons; for example, passing only a title and a message gives OK and Cancel buttons.
     */
    fun showMessage(titleId: Int, messageId: Int,
                    clickListener: DialogInterface.OnClickListener? = null,
                    posButtonId: Int=R.string.ok, negButtonId: Int=R.string.cancel) {
        val title = getString(titleId)
        val message = getString(messageId)

        showMessage(title, message,
                getString(posButtonId), getString(negButtonId),false,
                clickListener, clickListener)
    }

    fun showMessage(title: String, message: String, posButton:String? = null,
                    negButton: String? = null, cancelable:Boolean,
                    positiveClickListener: DialogInterface.OnClickListener? = null,
                    negativeClickListener: DialogInterface.OnClickListener? = null) {

        Log.v(TAG,"showMessage() title: $title message: $message positive: $posButton negative: $negButton")

        val builder = AlertDialog.Builder(this)
                .setTitle(title.replacePlaceholders())
                .setMessage(message.replacePlaceholders())
                .setCancelable(cancelable)

        // A button is added only when its label is non-null; a tap runs the caller's listener,
        // then logs the title, message and tapped label.
        posButton?.let {
            builder.setPositiveButton(posButton) { dialog, which ->
                positiveClickListener?.onClick(dialog, which)
                Log.v(TAG,"setPositiveButton")
                TrackingManager.logAlertPresentedAction(title, message, posButton)
            }
        }
        negButton?.let {
            builder.setNegativeButton(negButton) { dialog, which ->
                Log.v(TAG,"setNegativeButton")
                negativeClickListener?.onClick(dialog, which)
                TrackingManager.logAlertPresentedAction(title, message, negButton)
            }
        }

        // While a dialog is showing, the new builder is dropped, so the first message stays on
        // screen.
        if (dialog == null || dialog?.isShowing == false) {
            dialog = builder.create()
            dialog?.show()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super.onBackPressed so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    fun createReceiver(broadCastReceiver: BroadcastReceiver){
        receiver = broadCastReceiver
    }

    fun createFilter(actions: ArrayList<String>){

        // A fresh filter is built on each call, so earlier actions are replaced, not merged.
        val filterFool = IntentFilter()
        actions.forEach {
            filterFool.addAction(it)
        }
        filter = filterFool
    }

    fun registerReceiver(){
        if(isReceiverRegistered.not()) {
            isReceiverRegistered = true
            // Uses whatever receiver and filter were set earlier, so createReceiver and
            // createFilter must come first.
            registerReceiver(receiver, filter)
        }
    }

    fun unregisterReceiver(){

        if (isReceiverRegistered) {
            unregisterReceiver(receiver)
            isReceiverRegistered = false
            // The filter is cleared but the receiver is kept, so createFilter must run again
            // before the next registerReceiver.
            filter = null
        }
    }
}
