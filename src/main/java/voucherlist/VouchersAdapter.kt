/*
 * Shows a mixed list of row objects, picking each row's layout from the object's class and binding
 * it with the click callbacks given at construction. submit replaces the whole list at once, and
 * the sticky-headers library reads the same list through getAdapterData. The view type is the
 * layout resource id itself, so creating a holder only inflates it, and views are looked up again
 * on every bind.
 */
package voucherlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.norvino.beneficiary.domain.vouchers.model.BuyProduct
import com.norvino.beneficiary.domain.vouchers.model.Voucher
import com.norvino.beneficiary.vouchers.home.list.VoucherAction
import com.norvino.smartboxbeneficiary.R
import listitems.CustomerDetailsViewModel
import listitems.ListFooterItem
import listitems.VoucherItem
import org.threeten.bp.format.DateTimeFormatter

/**
 * The rows of the vouchers list: a voucher (tapped, it is opened), the footer with the buy entry,
 * and the row shown in place of vouchers, which selects the vouchers tab again.
 */
class VouchersAdapter(
    private val onBuyProduct: (BuyProduct) -> Unit,
    private val onRetry: () -> Unit,
    private val onVoucherAction: (VoucherAction, Voucher) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler {

    private var items: List<Any> = emptyList()

    /**
     * Swaps the list reference and redraws every row; there is no diff, so each visible row is
     * bound again.
     */
    fun submit(items: List<Any>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getAdapterData(): List<*> = items

    override fun getItemCount() = items.size

    /**
     * Any object that is neither a voucher item nor the footer gets the no-results layout,
     * including the row that is bound with the retry click.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is VoucherItem -> R.layout.rv_voucher_item
        is ListFooterItem -> R.layout.rv_buy_box
        else -> R.layout.rv_experience_row_no_results
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    /**
     * Of the rows on the no-results layout, only a CustomerDetailsViewModel gets a click handler;
     * any other object is shown without one.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is VoucherItem -> bindVoucher(view, item.voucher())
            is ListFooterItem -> view.findViewById<View>(R.id.rv_buy_box_button).setOnClickListener { onBuyProduct(BuyProduct) }
            is CustomerDetailsViewModel -> view.setOnClickListener { onRetry() }
        }
    }

    /**
     * Grouping the id by threes leaves a shorter last group when its length is not a multiple of
     * three, so 1234567 shows as 123 456 7.
     */
    private fun bindVoucher(view: View, voucher: Voucher) {
        val context = view.context
        view.findViewById<TextView>(R.id.voucher_item_name).text = voucher.name
        // As on the box: "Voucher 123 456 789"
        view.findViewById<TextView>(R.id.voucher_item_number).text = context.getString(
            R.string.two_strings_spaced, context.getString(R.string.voucher), voucher.id.chunked(3).joinToString(" ")
        )
        view.findViewById<TextView>(R.id.voucher_item_expiry).text = context.getString(
            R.string.two_strings_spaced, context.getString(R.string.box_pass_expires), voucher.expirationDate.format(DATE)
        )
        view.setOnClickListener { onVoucherAction(VoucherAction.OPEN, voucher) }
    }

    private companion object {
        /**
         * Built once and shared by every bind; the pattern gives a two-digit day and month and a
         * four-digit year, separated by slashes.
         */
        val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
    }
}
