package voucherlist

import com.norvino.beneficiary.domain.vouchers.model.BuyProduct
import com.norvino.beneficiary.domain.vouchers.model.Voucher
import core.Resource
import hometabs.HomeTab

/**
 * What the vouchers list shows, or the screen it opens.
 */
sealed class State {
    /** No account is logged in: the list offers to log in or sign up. */
    object ShowUnauthenticated : State()

    /** The rows of the list; [hasRegisteredAccount] when they are the vouchers of a logged-in account. */
    class ShowVouchers(private val items: List<Any>, private val hasRegisteredAccount: Boolean) : State() {
        fun items() = items
        fun hasRegisteredAccount() = hasRegisteredAccount
    }

    class ShowError(private val resource: Resource) : State() {
        fun resource() = resource
    }

    class OpenAccount(private val account: Account) : State() {
        fun account() = account
    }

    class OpenHome(private val tab: HomeTab, private val section: String?) : State() {
        fun tab() = tab
        fun section() = section
    }

    class OpenVoucher(private val voucher: Voucher) : State() {
        fun voucher() = voucher
    }

    class OpenProduct(private val product: BuyProduct) : State() {
        fun product() = product
    }

    /** The logged-in account, by its id (its e-mail address). */
    class Account(private val id: String) {
        fun id() = id
    }
}
