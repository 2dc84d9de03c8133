/*
 * Lists a partner's contact details in a RecyclerView, one text row per detail with an icon for
 * its type. The adapter hands each item to its view holder. The holder sets the text, colour and
 * icon tint, and wires a click that starts an activity for a tel:, mailto: or web URI. The diff
 * callback keys rows by their detail, so list updates touch only the rows that change.
 */
package contacts

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ExperiencePartnerContactItemBinding
import com.norvino.smartboxbeneficiary.R
import contactinfo.ContactDetail

/** A row of the partner's contacts: the detail, in its colour, its icon tinted alike when highlighted. */
data class ContactRowItem(val detail: ContactDetail, @ColorRes val color: Int, val highlightIcon: Boolean = true)

/** The partner's contacts, each row opening the dialler, the mail app or the browser. */
class ContactRowAdapter : ListAdapter<ContactRowItem, ContactRowAdapter.ContactRowViewHolder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ContactRowViewHolder(ExperiencePartnerContactItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ContactRowViewHolder, position: Int) = holder.bind(getItem(position))

    class ContactRowViewHolder(private val binding: ExperiencePartnerContactItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ContactRowItem) = with(binding.root) {
            text = item.detail.value
            val color = ContextCompat.getColor(context, item.color)
            setTextColor(color)
            val icon = when (item.detail.type) {
                ContactDetail.Type.PHONE_NUMBER -> R.drawable.ic_contact_phone
                ContactDetail.Type.EMAIL -> R.drawable.ic_contact_email
                ContactDetail.Type.WEBSITE -> R.drawable.ic_contact_website
            }
            setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            // Index 0 is the start drawable just set. mutate gives it its own state, so the tint
            // doesn't reach other users of the same icon resource. Without highlighting, the icon
            // takes text_medium while the text keeps the item's colour.
            compoundDrawablesRelative[0]?.mutate()?.setTint(if (item.highlightIcon) color else ContextCompat.getColor(context, R.color.text_medium))
            setOnClickListener {
                val uri = when (item.detail.type) {
                    ContactDetail.Type.PHONE_NUMBER -> Uri.parse("tel:${item.detail.value}")
                    ContactDetail.Type.EMAIL -> Uri.parse("mailto:${item.detail.value}")
                    ContactDetail.Type.WEBSITE -> Uri.parse(item.detail.value).let { if (it.scheme.isNullOrEmpty()) Uri.parse("http://${item.detail.value}") else it }
                }
                // Phone numbers use ACTION_DIAL, which opens the dialler with the number filled
                // in; the other types use ACTION_VIEW.
                context.startActivity(Intent(if (item.detail.type == ContactDetail.Type.PHONE_NUMBER) Intent.ACTION_DIAL else Intent.ACTION_VIEW, uri))
            }
        }
    }

    private object Diff : DiffUtil.ItemCallback<ContactRowItem>() {
        /**
         * Rows count as the same item when their detail matches, so a change of colour or
         * highlight alone is a content change and rebinds the row.
         */
        override fun areItemsTheSame(oldItem: ContactRowItem, newItem: ContactRowItem) = oldItem.detail == newItem.detail
        override fun areContentsTheSame(oldItem: ContactRowItem, newItem: ContactRowItem) = oldItem == newItem
    }
}
