/*
 * Builds a bottom bar, like a Snackbar, from any layout. make inflates the layout against the
 * parent without attaching it and wraps it in BaseTransientBottomBar with a callback that leaves
 * the content still. It also strips the bar's padding and sets its duration. The setters find
 * views by id inside the bar's view and return the bar, so calls can be chained. addCallback turns
 * show and dismiss events into plain lambdas.
 */
package com.norvino.smartboxbeneficiary.views.widget.snackbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.google.android.material.snackbar.BaseTransientBottomBar

class CustomSnackbar(
    val parent: ViewGroup,
    val content: View,
    contentViewCallback: ContentViewCallback
) : BaseTransientBottomBar<CustomSnackbar>(parent, content, contentViewCallback) {

    class ContentViewCallback(content: View) : BaseTransientBottomBar.ContentViewCallback {
        override fun animateContentOut(delay: Int, duration: Int) {
        }

        override fun animateContentIn(delay: Int, duration: Int) {
        }
    }

    companion object {
        fun make(parent: ViewGroup, duration: Int, @LayoutRes layout: Int): CustomSnackbar {
            // First we need to inflate our content view.
            val content = LayoutInflater.from(parent.context).inflate(
                layout,
                parent,
                false
            )

            // The content callback performs no animation.
            val contentViewCallback = ContentViewCallback(content)

            // Then we create our custom Snackbar.
            val customSnackbar = CustomSnackbar(parent, content, contentViewCallback)

            with(customSnackbar) {
                // Remove the default padding.
                view.setPadding(0, 0, 0, 0)
                // Takes either a BaseTransientBottomBar length constant or a duration in
                // milliseconds.
                setDuration(duration)
            }
            return customSnackbar
        }
    }

    /**
     * textViewId must name a TextView inside the layout passed to make.
     */
    fun setPrimaryText(text: CharSequence, @IdRes textViewId: Int): CustomSnackbar {
        val textView = view.findViewById<TextView>(textViewId)
        textView.text = text
        return this
    }

    fun setAction(
        text: CharSequence,
        listener: View.OnClickListener,
        @IdRes textViewId: Int
    ): CustomSnackbar {
        // The action view is made visible here, so an action view that starts hidden in the layout
        // appears once an action is set.
        val actionTextView = view.findViewById<TextView>(textViewId)
        actionTextView.text = text
        actionTextView.visibility = View.VISIBLE
        actionTextView.setOnClickListener(
            object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    // The listener receives the bar's root view rather than the clicked text view.
                    // The bar then dismisses itself after the listener returns.
                    listener.onClick(view)
                    dismiss()
                }
            })
        return this
    }

    /**
     * Each override calls super first so the base behaviour is kept. The dismiss event code is not
     * passed to onDismiss, and this method returns nothing, so it cannot be chained.
     */
    fun addCallback(onDismiss: () -> Unit, onShow : () -> Unit) {
        addCallback(object : BaseTransientBottomBar.BaseCallback<CustomSnackbar>() {
            override fun onDismissed(snackbar: CustomSnackbar?, event: Int) {
                super.onDismissed(snackbar, event)
                onDismiss.invoke()
            }

            override fun onShown(snackbar: CustomSnackbar?) {
                super.onShown(snackbar)
                onShow.invoke()
            }
        })
    }
}
