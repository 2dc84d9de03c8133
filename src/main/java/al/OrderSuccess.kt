/*
 * Turns a confirmed order into the rows of its confirmation screen and shows them.
 * OrderSuccessPresenter holds its state in LiveData. start sets Confirmed once, confirmOrder
 * builds the rows from the order and the checkout summary and publishes Content, and the close
 * button's row publishes Dismissed. SummaryListAdapter binds those rows as label and value lines,
 * a bold total, or a button.
 */
package al

import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.norvino.beneficiary.feature.checkout.OrderSummary
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholder
import il.Summary
import kf.StatePersistence
import order.OrderResult
import util.PriceFormatter
import viewstate.BaseViewState
import java.util.Locale
import android.content.Context
import app.checkout.LocaleProvider

/**
 * The confirmation's state: the order is confirmed and its rows are being built, its rows are
 * there ([Content]), or the buyer left it ([Dismissed]).
 */
sealed class CustomerDetailsViewModel : BaseViewState {
    object Confirmed : CustomerDetailsViewModel()
    data class Content(val items: List<Summary.Model>) : CustomerDetailsViewModel()
    object Dismissed : CustomerDetailsViewModel()
}

/**
 * Builds the confirmation of an order from what the backend recorded.
 */
class OrderSuccessPresenter(private val context: Context, private val localeProvider: LocaleProvider) : StatePersistence<CustomerDetailsViewModel> {

    private val mutableState = MutableLiveData<CustomerDetailsViewModel>()
    override val state: LiveData<CustomerDetailsViewModel> get() = mutableState
    /**
     * Set by showEmail; if set before confirmOrder, it replaces the summary's email in the email
     * row.
     */
    private var email: String? = null

    override fun start() {
        // Only the first start sets Confirmed, so a later start keeps Content or Dismissed.
        if (mutableState.value == null) mutableState.value = CustomerDetailsViewModel.Confirmed
    }

    fun showEmail(email: String) {
        this.email = email
    }

    fun confirmOrder(summary: OrderSummary, order: OrderResult) {
        // Prices are formatted in the device's default locale when no app locale is known.
        val locale = localeProvider.currentLocale() ?: Locale.getDefault()
        // Gets the string and replaces its placeholder named key with value, for example the order
        // number in the number line.
        fun text(id: Int, key: String, value: String) = context.getString(id).replacePlaceholder(key, value)
        // listOfNotNull drops the email row when no email is known and the discount row when the
        // order has no promo code; the other rows always appear, in this order.
        val items = listOfNotNull(
            Summary.Model.HeaderCard(
                Summary.Model.HeaderCard.Product(order.productName, order.images),
                Summary.Model.HeaderCard.Details(text(R.string.order_success_number, "number", order.number))
            ),
            Summary.Model.Row(context.getString(R.string.order_success_title), "${order.quantity} × ${order.productName}"),
            (email ?: summary.customerDetails?.email)?.let { Summary.Model.Row(context.getString(R.string.customer_details_page_email), text(R.string.order_success_email, "email", it)) },
            Summary.Model.Row(context.getString(R.string.shipping_methods_title), order.shippingMethod),
            order.promoCode?.let { Summary.Model.Row(text(R.string.order_summary_discount, "code", it), "-" + PriceFormatter.format(order.discount, locale)) },
            Summary.Model.Total(context.getString(R.string.order_summary_total), PriceFormatter.format(order.total, locale)),
            Summary.Model.Row(text(R.string.order_success_status, "status", order.status), ""),
            Summary.Model.Button(context.getString(R.string.order_success_close)) { dismiss() }
        )
        mutableState.value = CustomerDetailsViewModel.Content(items)
    }

    /**
     * The close button row built in confirmOrder calls this.
     */
    fun dismiss() {
        mutableState.value = CustomerDetailsViewModel.Dismissed
    }
}

/**
 * Shows the rows of a confirmation but its header card, which the screen shows itself.
 */
open class SummaryListAdapter(private val locale: Locale) :
    ListAdapter<Summary.Model, RecyclerView.ViewHolder>(Diff) {

    private class RowHolder(val row: LinearLayout, val label: TextView, val value: TextView) : RecyclerView.ViewHolder(row)

    private class ButtonHolder(val button: Button) : RecyclerView.ViewHolder(button)

    /**
     * Each model gives its own view type, so the adapter needs no mapping.
     */
    override fun getItemViewType(position: Int) = currentList[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        // Summary.BUTTON gets a button; every other view type gets a label and value row.
        if (viewType == Summary.BUTTON) return ButtonHolder(Button(context))
        // Zero width with weight 1 lets the label fill the row and push the value to the end.
        val label = TextView(context).apply { layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) }
        val value = TextView(context).apply { gravity = Gravity.END }
        val row = LinearLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(label)
            addView(value)
        }
        return RowHolder(row, label, value)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val model = currentList[position]) {
            is Summary.Model.Row -> (holder as RowHolder).bind(model.label, model.value, bold = false)
            is Summary.Model.Total -> (holder as RowHolder).bind(model.label, model.value, bold = true)
            is Summary.Model.Button -> (holder as ButtonHolder).button.run {
                text = model.label
                setOnClickListener { model.onClick() }
            }
            is Summary.Model.HeaderCard -> Unit
        }
    }

    private fun RowHolder.bind(label: String, value: String, bold: Boolean) {
        this.label.text = label
        this.value.text = value
        // The style is set on every bind, so a holder reused after a total does not stay bold.
        val style = if (bold) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL
        this.label.setTypeface(null, style)
        this.value.setTypeface(null, style)
    }

    private object Diff : DiffUtil.ItemCallback<Summary.Model>() {
        /**
         * Items match only when they are the same instance, so a newly built list, like each one
         * confirmOrder makes, replaces every row instead of updating it.
         */
        override fun areItemsTheSame(oldItem: Summary.Model, newItem: Summary.Model) = oldItem === newItem
        override fun areContentsTheSame(oldItem: Summary.Model, newItem: Summary.Model) = oldItem == newItem
    }
}
