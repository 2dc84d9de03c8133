/*
 * Shows one restriction's bullet text in a list row. The factory inflates the row binding from the
 * parent's context without attaching it, because RecyclerView attaches rows itself. It also passes
 * the caller's click subject to BaseViewHolder, so the rows share one stream.
 */
package app.checkout.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.ui.binding.ExperienceComponentBinding
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction
import io.reactivex.subjects.PublishSubject

class RestrictionViewHolder(
    binding: ExperienceComponentBinding,
    subject: PublishSubject<ClickAction>
) : BaseViewHolder(binding.root, subject) {

    private val textView: TextView = binding.text

    /**
     * Replaces the text on every bind, so a recycled row never keeps the previous bullet.
     */
    fun bind(restriction: RestrictionInfo) {
        textView.text = restriction.bullet
    }

    companion object Factory {

        fun create(
            parentView: ViewGroup,
            subject: PublishSubject<ClickAction>
        ): RestrictionViewHolder {
            return RestrictionViewHolder(
                ExperienceComponentBinding.inflate(
                    LayoutInflater.from(parentView.context),
                    parentView,
                    false
                ),
                subject
            )
        }
    }
}
