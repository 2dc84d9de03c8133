/*
 * Shows an icon, an optional HTML title and message, and either an action button or a
 * pull-to-refresh container, all in one inflated layout. Each showState call sets every part's
 * visibility, icon and size again from its arguments, so the view can be reused across states. The
 * refresher starts hidden until a call asks for it.
 */
package com.norvino.beneficiary.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.setVisible
import com.norvino.beneficiary.core.utils.show
import com.norvino.smartboxbeneficiary.R.dimen as SdpDimens
import com.norvino.smartboxbeneficiary.R.drawable as DrawableResources
import databinding.EmptyStateBinding

class EmptyStateView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    /**
     * Inflating with this view as parent attaches the layout's views directly to this
     * ConstraintLayout.
     */
    private val binding = EmptyStateBinding.inflate(LayoutInflater.from(context), this)
    init {
        binding.emptyStateRefresher.hide()
    }

    /**
     * dimen holds a dimension resource id, resolved to pixels when the icon is sized.
     */
    enum class IconSize(val dimen: Int) {
        NORMAL(SdpDimens._35sdp),
        LARGE(SdpDimens._52sdp),
    }

    fun showState(
        @DrawableRes icon: Int? = null,
        iconSize: IconSize = IconSize.NORMAL,
        title: String? = null,
        message: String? = null,
        @StringRes actionLabel: Int? = null,
        isActionPullToRefresh: Boolean = false,
        onActionLaunch: (() -> Unit)? = null,
    ) {
        binding.emptyStateRefresher.setVisible(isActionPullToRefresh)

        // A null icon falls back to the refresh drawable.
        binding.emptyStateIcon.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                icon ?: DrawableResources.ic_refresh,
            ),
        )

        val iconLayoutParams = binding.emptyStateIcon.layoutParams
        // Width and height use the same dimension, so the icon is always square.
        iconLayoutParams.height = resources.getDimensionPixelSize(iconSize.dimen)
        iconLayoutParams.width = resources.getDimensionPixelSize(iconSize.dimen)
        binding.emptyStateIcon.layoutParams = iconLayoutParams

        title?.let {
            // Text is parsed as HTML, so callers can pass tags such as <b>; a null title hides the
            // view.
            binding.emptyStateTitle.show()
            binding.emptyStateTitle.text =
                HtmlCompat.fromHtml(
                    it,
                    HtmlCompat.FROM_HTML_MODE_LEGACY,
                )
        } ?: binding.emptyStateTitle.hide()

        message?.let {
            binding.emptyStateMessage.show()
            binding.emptyStateMessage.text =
                HtmlCompat.fromHtml(
                    it,
                    HtmlCompat.FROM_HTML_MODE_LEGACY,
                )
        } ?: binding.emptyStateMessage.hide()

        binding.emptyStateAction.setVisible(!isActionPullToRefresh)
        // This runs after the line above, so a non-null label shows the button even in
        // pull-to-refresh mode, and a null label hides it.
        actionLabel?.let {
            binding.emptyStateAction.setText(it)
            binding.emptyStateAction.show()
        } ?: binding.emptyStateAction.hide()

        onActionLaunch?.let { actionCallback ->
            if (isActionPullToRefresh) {
                // The callback runs synchronously between the icon swaps, so the loading icon is
                // replaced as soon as the callback returns. The spinner then stops and ic_refresh
                // is restored, even if a custom icon was passed.
                binding.emptyStateRefresher.setOnRefreshListener {
                    binding.emptyStateIcon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            DrawableResources.ic_loading,
                        ),
                    )
                    actionCallback.invoke()

                    binding.emptyStateRefresher.isRefreshing = false

                    binding.emptyStateIcon.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            DrawableResources.ic_refresh,
                        ),
                    )
                }
            } else {
                binding.emptyStateAction.setOnClickListener { actionCallback.invoke() }
            }
        } ?: run {
            // Without a callback neither the button nor the refresher is shown, whatever the label
            // or pull-to-refresh flag.
            binding.emptyStateAction.hide()
            binding.emptyStateRefresher.hide()
        }
    }
}
