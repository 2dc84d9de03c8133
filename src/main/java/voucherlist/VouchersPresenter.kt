package voucherlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norvino.beneficiary.domain.vouchers.model.Voucher
import com.norvino.beneficiary.vouchers.home.list.VoucherAction
import com.norvino.smartboxbeneficiary.api.infrastructure.ClientException
import core.Resource
import events.ViewLifecycleManager
import failures.Failure
import failures.SessionError
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kf.StatePersistence
import hometabs.HomeTab
import kotlinx.coroutines.launch
import listitems.VoucherItem
import payloads.PostPayload
import repositories.CartRepository
import repositories.VoucherRepository

/**
 * The vouchers list: the vouchers of the logged-in account, loaded on each refresh (and on each
 * refresh request sent through the [ViewLifecycleManager]), or the offer to log in; a purchase
 * started from the list ([CartRepository]'s BUY_PRODUCT) opens the shop's tab.
 */
class VouchersPresenter(
    private val voucherRepository: VoucherRepository,
    requests: ViewLifecycleManager,
    cartRepository: CartRepository,
) : ViewModel(), StatePersistence<State> {

    private val mutableState = MutableLiveData<State>()
    override val state: LiveData<State> = mutableState
    private val disposables = CompositeDisposable()

    init {
        viewModelScope.launch { requests.requests.collect { refresh() } }
        viewModelScope.launch {
            cartRepository.triggers.collect { trigger ->
                if (trigger == PostPayload.Trigger.BUY_PRODUCT) mutableState.value = State.OpenHome(HomeTab.SHOP, null)
            }
        }
    }

    fun refresh() {
        val vouchers = voucherRepository.vouchers()
        if (vouchers == null) {
            mutableState.value = State.ShowUnauthenticated
            return
        }
        mutableState.value = State.ShowError(Resource.Loading)
        vouchers.subscribeBy(
            onSuccess = { mutableState.value = State.ShowVouchers(it.map(::VoucherItem), hasRegisteredAccount = true) },
            onError = { error ->
                // A refused token is the session's end, which the screen does not report as an error
                val failure = if (error is ClientException && error.statusCode == 401) SessionError(error) else Failure(error)
                mutableState.value = State.ShowError(Resource.Error(failure))
            }
        ).addTo(disposables)
    }

    fun onVoucherAction(action: VoucherAction, voucher: Voucher) {
        mutableState.value = when (action) {
            VoucherAction.OPEN -> State.OpenVoucher(voucher)
        }
    }

    override fun onCleared() {
        disposables.clear()
    }
}
