/*
 * Shows a spinner fragment in a container of a screen under the tag "<tag>.progress" (for tag
 * "booking", "booking.progress") and takes it away again. The fragment removes itself when its
 * screen pauses. After release removes it and drops the manager, showIn does nothing.
 */
package dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A spinner over a screen while a request runs, shown in a container of the screen until the
 * screen is left or [release]d.
 */
class ProgressDialogHandler(private val tag: String, private var fragmentManager: FragmentManager?) {

    fun showIn(containerId: Int) {
        val manager = fragmentManager ?: return
        // Only one spinner is kept per tag. Calling commit() once state is saved would throw, so
        // in that case no spinner is shown.
        if (manager.findFragmentByTag(progressTag()) != null || manager.isStateSaved) return
        manager.beginTransaction().add(containerId, ProgressFragment(), progressTag()).commit()
    }

    fun release() {
        // commitAllowingStateLoss lets the removal go through even after the state is saved.
        fragmentManager?.let { manager ->
            manager.findFragmentByTag(progressTag())?.let { manager.beginTransaction().remove(it).commitAllowingStateLoss() }
        }
        fragmentManager = null
    }

    private fun progressTag() = "$tag.progress"

    class ProgressFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply {
                addView(ProgressBar(inflater.context), FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }

        override fun onPause() {
            super.onPause()
            // Pausing the screen takes the spinner away, except once state is saved, when commit()
            // would throw.
            if (!parentFragmentManager.isStateSaved) parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }
}
