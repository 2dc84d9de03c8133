// Stands in for the ContentSquare analytics SDK's entry point, which the code reaches only under this
// obfuscated name (t7.e_2) and which no registry serves. Nothing is sent: the calls go to the
// device log.
package t7

import android.content.Context
import android.util.Log
import w7.c_2

object e_2 {

    private const val TAG = "ContentSquare"

    /** Starts the SDK. */
    @JvmStatic
    fun p(context: Context) {
        Log.d(TAG, "start")
    }

    /** Opts the user in. */
    @JvmStatic
    fun j(context: Context) {
        Log.d(TAG, "opt in")
    }

    /** Sends a screen view. */
    @JvmStatic
    fun l(screenName: String) {
        Log.d(TAG, "screen view $screenName")
    }

    /** Sends a transaction. */
    @JvmStatic
    fun o(transaction: c_2) {
        Log.d(TAG, "transaction $transaction")
    }
}
