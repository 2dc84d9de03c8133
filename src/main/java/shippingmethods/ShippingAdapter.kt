/*
 * Binds each shipping method to a RadioButton row and keeps the single choice itself in selected,
 * because separate RadioButtons in a RecyclerView share no group. Checking a row records its
 * position and refreshes the row checked before, so that row unchecks. The method and its fee are
 * then reported through onSelected. Every bind sets the check from selected, so recycled views
 * show the current choice.
 */
package shippingmethods

import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.norvino.beneficiary.domain.checkout.shipping.model.ShippingDTO
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import model.Product
import util.PriceFormatter
import java.util.Locale

/**
 * The shipping methods as radio rows (view type [ROW]): name, delivery time and price. Choosing
 * one tells [onSelected] the method and its fee.
 */
class ShippingAdapter(
    private val items: List<ShippingStore.ShippingMethodItem>,
    private val product: Product?,
    private val locale: Locale?,
    private val recyclerView: RecyclerView?,
    private val onSelected: (ShippingDTO, ShippingDTO?) -> Unit,
) : RecyclerView.Adapter<ShippingAdapter.ViewHolder>() {

    /**
     * This is -1 when no item comes marked selected, and then no row shows checked until the user
     * picks one.
     */
    private var selected = items.indexOfFirst { it.selected }

    class ViewHolder(val radio: RadioButton) : RecyclerView.ViewHolder(radio)

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(RadioButton(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val method = items[position].method
        val context = holder.radio.context
        // E-mail delivery shows its own text. Otherwise the day count fills the days placeholder;
        // for example, 3 puts 3 into the days text.
        val delivery = if (method.isByEmail) context.getString(R.string.shipping_method_email)
        else context.getString(R.string.shipping_method_days).replacePlaceholder("days", method.deliveryDays.toString())
        holder.radio.text = "${method.name} · $delivery · ${PriceFormatter.format(method.price, locale ?: Locale.getDefault())}"
        // The listener is removed before isChecked is set; otherwise a recycled row's old listener
        // would treat the bind as a user pick.
        holder.radio.setOnCheckedChangeListener(null)
        holder.radio.isChecked = position == selected
        // bindingAdapterPosition is read when the check happens, not captured at bind time, so a
        // moved row reports where it is now.
        holder.radio.setOnCheckedChangeListener { _, checked ->
            if (checked) select(holder.bindingAdapterPosition)
        }
    }

    private fun select(position: Int) {
        // NO_POSITION means the row is no longer bound to the adapter, so the pick is ignored.
        if (position == RecyclerView.NO_POSITION) return
        val previous = selected
        selected = position
        // Example: with row 0 chosen, checking row 2 sets selected to 2 and rebinds row 0 on the
        // next frame, where isChecked turns false. Posting keeps the notify out of the check
        // callback.
        recyclerView?.post { if (previous >= 0) notifyItemChanged(previous) }
        onSelected(items[position].method, items[position].fee)
    }

    companion object {
        const val ROW = 111
    }
}
