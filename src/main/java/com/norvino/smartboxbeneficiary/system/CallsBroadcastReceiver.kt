package com.norvino.smartboxbeneficiary.system

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.system.utilities.Log

/**
 * Records the current activity once an outgoing call ends. The state lives in the companion so it
 * outlasts each receiver and listener instance.
 */
class CallsBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "PhoneStateBroadcastReceiver"
        lateinit var outNumber: String
        var wasOutGoingCall = false
        var prevState = TelephonyManager.CALL_STATE_IDLE
    }

    @SuppressLint("LongLogTag")
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(TAG, "CallsBroadcastReceiver - onReceive")
        // Only outgoing-call broadcasts are handled. The dialled number is kept so the listener
        // can compare it, and a new listener is registered per outgoing call.
        if (Intent.ACTION_NEW_OUTGOING_CALL == intent?.action) {
            outNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)
            val telephony: TelephonyManager =
                context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephony.listen(
                CustomPhoneStateListener(context!!),
                PhoneStateListener.LISTEN_CALL_STATE
            )
        }
    }

    class CustomPhoneStateListener(private val otherContext: Context) : PhoneStateListener() {
        private companion object {
            private const val TAG = "CustomPhoneStateListener"
        }

        @SuppressLint("LongLogTag")
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            when (state) {
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    // Off-hook without ringing first means an outgoing call: the listener hears only
                    // after a dialled number, and the system gives the number only while ringing
                    wasOutGoingCall = prevState != TelephonyManager.CALL_STATE_RINGING
                    Log.i(TAG, "CALL_STATE_OFFHOOK => $outNumber , $incomingNumber")
                    prevState = state
                }
                TelephonyManager.CALL_STATE_IDLE -> {
                    Log.i(TAG, "CALL_STATE_IDLE==> ")
                    // An off-hook to idle change ends the call: the listener stops, and only an
                    // outgoing call counts. Resetting to idle stops a repeated idle, or the next
                    // listener's first report, from acting.
                    if (prevState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        (otherContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                            .listen(this, PhoneStateListener.LISTEN_NONE)
                        prevState = state
                        if (wasOutGoingCall) {
                            val activityId = (mainStore.state).boxes.currentActivityId
                            // currentActivityId is null for a call made outside an activity; nothing is
                            // recorded then.
                            activityId?.let { mainStore.dispatch(BoxesActions.UpdateCalledActivities(it)) }
                        }
                    }
                }
                // Remembering ringing makes a later off-hook count as an answered incoming call,
                // not an outgoing one.
                TelephonyManager.CALL_STATE_RINGING -> {
                    Log.i(TAG, "CALL_STATE_RINGING")
                    prevState = state
                }
            }
            super.onCallStateChanged(state, incomingNumber)
        }
    }
}
