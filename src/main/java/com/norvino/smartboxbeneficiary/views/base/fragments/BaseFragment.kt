package com.norvino.smartboxbeneficiary.views.base.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.norvino.smartboxbeneficiary.system.utilities.Log

/**
 * Root of the app's fragments; it only logs the lifecycle, as BaseActivity does.
 */
abstract class BaseFragment : Fragment() {

    companion object {
        const val TAG = "BaseFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.v(TAG, "onCreate " + this::class.java.simpleName)
    }

    override fun onDestroy() {
        Log.v(TAG, "onDestroy " + this::class.java.simpleName)
        super.onDestroy()
    }
}
