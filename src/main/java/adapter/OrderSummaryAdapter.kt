/*
 * Shows an order summary as rows built in code, with no layouts: price lines, a promo code row, a
 * total and a pay button. The host passes in callbacks, a total-price provider and the
 * RecyclerView this adapter is attached to, through the setters, before the rows are used. The
 * promo code row calls the callbacks, and the host answers with applyPromoCode, resetPromoCode or
 * showPromoCodeError. The first two rebuild the current list with new PromoCode and Total items;
 * the error is kept in a field that is read each time the row is bound.
 */
package adapter

import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norvino.beneficiary.feature.checkout.BaseCheckOutStepFragment
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.api.model.Price
import presentation.SummaryItem
import promocode.PromoCodeInfo
import util.PriceFormatter
import java.util.Locale

/**
 * The summary's rows: each line with its price (view type [LINE]), the promo code to type or as
 * applied ([PROMO_CODE]), the total ([TOTAL]) and the button that pays it ([PAY]), which moves the
 * step on as the checkout's bar would.
 */
class OrderSummaryAdapter(private val locale: Locale) : ListAdapter<SummaryItem, RecyclerView.ViewHolder>(Diff) {

    /**
     * Until the host sets it, pressing apply in the promo code row does nothing.
     */
    private var onPromoCodeInput: (String) -> Unit = {}
    private var onPromoCodeRemoved: () -> Unit = {}
    /**
     * Called when a code is removed, to get the full total back; if it returns null, the total
     * already shown stays.
     */
    private var totalPrice: () -> Price? = { null }
    /**
     * Only the pay button uses this, to find its fragment; while it is null, the button does
     * nothing.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Read each time the promo code row is bound; applying or resetting a code clears it.
     */
    @StringRes private var promoCodeError: Int? = null

    fun setPromoCodeInputCallback(callback: (String) -> Unit) {
        onPromoCodeInput = callback
    }

    fun setPromoCodeRemovedCallback(callback: () -> Unit) {
        onPromoCodeRemoved = callback
    }

    fun setTotalPriceProvider(provider: () -> Price?) {
        totalPrice = provider
    }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    /** Shows [info] as applied and the total that it leaves, [price]. */
    fun applyPromoCode(info: PromoCodeInfo, price: Price) {
        promoCodeError = null
        // Only the PromoCode and Total items are replaced; every other item stays the same
        // instance, so the diff does not bind its row again.
        submitList(currentList.map {
            when (it) {
                is SummaryItem.PromoCode -> SummaryItem.PromoCode(info)
                is SummaryItem.Total -> SummaryItem.Total(price)
                else -> it
            }
        })
    }

    fun resetPromoCode() {
        promoCodeError = null
        // Example: a total of 40 shown after a discount of 10 becomes the provider's 50, or stays
        // 40 if the provider returns null.
        submitList(currentList.map {
            when (it) {
                is SummaryItem.PromoCode -> SummaryItem.PromoCode(null)
                is SummaryItem.Total -> SummaryItem.Total(totalPrice() ?: it.price)
                else -> it
            }
        })
    }

    /**
     * Binds only the promo code row again; if the list has no such row, the error stays stored and
     * shows when that row is next bound.
     */
    fun showPromoCodeError(@StringRes errorRes: Int) {
        promoCodeError = errorRes
        // With a payload the row's own holder is bound again, so the code typed in it stays
        currentList.indexOfFirst { it is SummaryItem.PromoCode }.takeIf { it >= 0 }?.let { notifyItemChanged(it, errorRes) }
    }

    override fun getItemViewType(position: Int) = when (currentList[position]) {
        is SummaryItem.Line -> LINE
        is SummaryItem.Total -> TOTAL
        is SummaryItem.PromoCode -> PROMO_CODE
        // Pay is a single object, so it is matched by equality and not by type.
        SummaryItem.Pay -> PAY
    }

    private class LineHolder(val row: LinearLayout, val label: TextView, val value: TextView) : RecyclerView.ViewHolder(row)

    private class PromoCodeHolder(val row: LinearLayout, val input: EditText, val button: Button, val error: TextView) :
        RecyclerView.ViewHolder(row)

    private class PayHolder(val button: Button) : RecyclerView.ViewHolder(button)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val match = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return when (viewType) {
            PAY -> PayHolder(Button(context).apply { layoutParams = match; setText(R.string.btn_pay_now) })
            PROMO_CODE -> {
                val input = EditText(context).apply {
                    id = R.id.promo_code_input
                    setHint(R.string.order_summary_promo_code_hint)
                    // Zero width with weight 1 lets the field take whatever width the button
                    // leaves.
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                }
                val button = Button(context)
                val line = LinearLayout(context).apply { addView(input); addView(button) }
                val error = TextView(context).apply { setTextColor(context.getColor(R.color.colorError)) }
                val row = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; layoutParams = match; addView(line); addView(error) }
                PromoCodeHolder(row, input, button, error)
            }
            else -> {
                // The label fills the free width and the value sits at the end; LINE and TOTAL
                // both use this holder and differ only in bold text.
                val label = TextView(context).apply { layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) }
                val value = TextView(context).apply { gravity = Gravity.END }
                val style = if (viewType == TOTAL) Typeface.BOLD else Typeface.NORMAL
                label.setTypeface(null, style)
                value.setTypeface(null, style)
                LineHolder(LinearLayout(context).apply { layoutParams = match; addView(label); addView(value) }, label, value)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = currentList[position]) {
            is SummaryItem.Line -> (holder as LineHolder).run {
                label.text = item.label
                value.text = PriceFormatter.format(item.price, locale)
            }
            is SummaryItem.Total -> (holder as LineHolder).run {
                label.setText(R.string.order_summary_total)
                value.text = PriceFormatter.format(item.price, locale)
            }
            is SummaryItem.PromoCode -> (holder as PromoCodeHolder).bind(item.info)
            // findFragment looks for the fragment whose view holds the list, so that fragment must
            // be a BaseCheckOutStepFragment.
            SummaryItem.Pay -> (holder as PayHolder).button.setOnClickListener {
                recyclerView?.let { FragmentManager.findFragment<BaseCheckOutStepFragment<*, *>>(it).onStepReady() }
            }
        }
    }

    private fun PromoCodeHolder.bind(info: PromoCodeInfo?) {
        val context = row.context
        error.text = promoCodeError?.let(context::getString)
        if (info == null) {
            // The text is cleared only when leaving the applied state, whose text is the code and
            // discount; a code the user typed stays while an error is shown.
            if (!input.isEnabled) input.setText("")
            input.isEnabled = true
            button.setText(R.string.order_summary_promo_code_apply)
            // The input is trimmed and blank input is dropped: "  ABC " is sent as "ABC", and "
            // " sends nothing.
            button.setOnClickListener { input.text.toString().trim().takeIf { it.isNotEmpty() }?.let(onPromoCodeInput) }
        } else {
            input.isEnabled = false
            input.setText("${info.code} −${PriceFormatter.format(info.discount, locale)}")
            button.setText(R.string.order_summary_promo_code_remove)
            button.setOnClickListener {
                // The callback runs first, then the row goes back to input and the total goes back
                // to the provider's value.
                onPromoCodeRemoved()
                resetPromoCode()
            }
        }
    }

    private object Diff : DiffUtil.ItemCallback<SummaryItem>() {
        /**
         * Rows of the same class count as the same item, so the PromoCode and Total rows are
         * updated in place; Lines must also have the same label.
         */
        override fun areItemsTheSame(oldItem: SummaryItem, newItem: SummaryItem) = oldItem.javaClass == newItem.javaClass &&
            (oldItem !is SummaryItem.Line || oldItem.label == (newItem as SummaryItem.Line).label)
        override fun areContentsTheSame(oldItem: SummaryItem, newItem: SummaryItem) = oldItem == newItem
    }

    companion object {
        /**
         * onCreateViewHolder picks a holder by these values; any view type other than PAY or
         * PROMO_CODE gets a line holder.
         */
        const val LINE = 111
        const val TOTAL = 222
        const val PROMO_CODE = 777
        const val PAY = 999
    }
}
