/*
 * Shows the beneficiary's vouchers in a sticky-header list and turns each State from
 * VouchersPresenter into either a screen update or a navigation call. onViewCreated builds the
 * adapter and pull-to-refresh, and onResume asks the presenter to refresh. render receives each
 * resulting State and sends it to the overload for its subtype. Row callbacks reach the presenter
 * or repositories through throttled wrappers that are tied to the current view's lifecycle scope.
 * The adapter field links setup and rendering, so list states can only be handled once the view
 * exists.
 */
package com.norvino.beneficiary.vouchers.home.list

import events.ViewLifecycleManager
import navigation.AccountNavigator
import navigation.AddressService
import navigation.HomeNavigator
import navigation.SignupNavigator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.norvino.beneficiary.common_ui.base.BaseHomeTabActivity
import com.norvino.beneficiary.common_ui.base.BaseViewBindingFragment
import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.common_ui.utils.setLinkSpan
import com.norvino.beneficiary.core.utils.show
import com.norvino.beneficiary.domain.vouchers.model.BuyProduct
import com.norvino.beneficiary.domain.vouchers.model.Voucher
import events.UiEvent
import voucherlist.State
import voucherlist.VouchersAdapter
import voucherlist.VouchersPresenter
import listitems.CustomerDetailsViewModel
import listitems.ListFooterItem
import listitems.VoucherItem
import decorations.DividerDecoration
import decorations.SpacingDecoration
import errors.format
import errors.showError
import failures.SessionError
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import repositories.CartRepository
import repositories.ProductRepository
import repositories.VoucherRepository
import com.norvino.smartboxbeneficiary.R
import core.Resource
import core.throttledAction
import core.throttledBiAction
import core.throttledCallback
import databinding.FragmentVouchersBinding
import payloads.PostPayload
import hometabs.HomeTab
import requests.RefreshRequest

class VouchersFragment : BaseViewBindingFragment<FragmentVouchersBinding, State>() {

    /**
     * Assigned in setupRecycler before the binding null check, so the list-rendering overloads can
     * call submit even when the binding is gone; it is still unset before the first onViewCreated.
     */
    private lateinit var adapter: VouchersAdapter
    private val actionHandler by inject<ViewLifecycleManager>()
    private val authNavigator by inject<AddressService>()
    private val signupNavigator by inject<SignupNavigator>()
    private val cartRepository by inject<CartRepository>()
    private val accountNavigator by inject<AccountNavigator>()
    private val homeNavigator by inject<HomeNavigator>()
    private val voucherRepository by inject<VoucherRepository>()
    private val productRepository by inject<ProductRepository>()
    override val presenter: VouchersPresenter by viewModel()

    private val onBuyProduct get() = run {
        // A getter because viewLifecycleOwner throws until the view exists; it is read in
        // setupRecycler, called from onViewCreated, so each view gets its own scope.
        throttledAction<BuyProduct>(scope = viewLifecycleOwner.lifecycleScope) {
            // Sends a refresh request through the lifecycle manager before tracking the purchase
            // trigger.
            actionHandler.send(RefreshRequest())
            cartRepository.track(PostPayload.Trigger.BUY_PRODUCT)
        }
    }

    private val onRetry get() = run {
        throttledCallback(scope = viewLifecycleOwner.lifecycleScope) {
            // If the host activity is not a BaseHomeTabActivity, retry does nothing.
            val activity = (activity as? BaseHomeTabActivity) ?: return@throttledCallback
            // Retry reselects the vouchers tab instead of calling presenter.refresh directly.
            activity.selectTab(HomeTab.VOUCHERS)
        }
    }

    private val onVoucherAction get() = run {
        // Row actions go to the presenter, which answers with Open* states handled by the render
        // overloads below.
        throttledBiAction<VoucherAction, Voucher>(scope = viewLifecycleOwner.lifecycleScope) { action, voucher ->
            presenter.onVoucherAction(action, voucher)
        }
    }

    private fun setupRecycler() {
        // The adapter is built first because StickyLayoutManager needs it to find the header rows.
        adapter = VouchersAdapter(onBuyProduct, onRetry, onVoucherAction)
        val recyclerView = binding?.vouchersRecycler ?: return
        recyclerView.layoutManager = StickyLayoutManager(recyclerView.context, adapter)
            .apply { elevateHeaders(true) }
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = DefaultItemAnimator().apply {
            // With change animations off, item changes rebind in place without a crossfade.
            supportsChangeAnimations = false
        }

        // The divider is added only if the drawable resolves.
        ContextCompat.getDrawable(recyclerView.context, R.drawable.voucher_list_divider)?.also {
            recyclerView.addItemDecoration(DividerDecoration(it))
        }
        recyclerView.addItemDecoration(SpacingDecoration(recyclerView.resources.getDimensionPixelSize(R.dimen._6sdp)))
    }

    private fun setupRefresh() {
        binding?.apply {
            swipeRefresh.setOnRefreshListener {
                presenter.refresh()
            }
        }
    }

    private fun render(action: State.ShowUnauthenticated) {
        binding?.apply {
            // Swipe refresh is disabled while unauthenticated, and the ShowVouchers overload turns
            // it back on.
            swipeRefresh.isEnabled = false
            emptyState.showState(
                icon = R.drawable.ic_authentication_icon,
                title = getString(R.string.my_vouchers_unauthenticated_hint),
                actionLabel = R.string.onboarding_log_in,
            ) {
                authNavigator.navigate()
            }
            emptyState.show()
            val questionText = getString(R.string.unauthenticated_question)
            val signupText = getString(R.string.signup_link)
            createAccountText.text = getString(R.string.two_strings_spaced, questionText, signupText)
            // Only the signupText part of the combined sentence becomes a link to signup.
            createAccountText.setLinkSpan(
                signupText to View.OnClickListener {
                    signupNavigator.navigate()
                },
            )
            createAccount.show()
            // Clears the list so vouchers from a previous session do not stay on screen.
            adapter.submit(emptyList())
        }
    }

    private fun render(action: State.ShowVouchers) {
        binding?.apply {
            createAccount.hide()
            swipeRefresh.isEnabled = true
            swipeRefresh.isRefreshing = false
            val hasRegisteredAccount = action.hasRegisteredAccount()
            var extraItem: CustomerDetailsViewModel? = null
            val items = action.items().toMutableList()
            val vouchers = action.items()
                .filterIsInstance<VoucherItem>()
            // Example: a registered account whose vouchers are all REGISTERED gets a footer.
            // Because all() is true for an empty list, a registered account with no vouchers also
            // gets the footer. An unregistered account with no vouchers gets the customer-details
            // row. Any other mix adds nothing.
            if (hasRegisteredAccount && vouchers.all { it.voucher().isRegistered }) {
                items.add(ListFooterItem())
            } else if (vouchers.isEmpty()) {
                extraItem = CustomerDetailsViewModel()
                items.add(extraItem)
            }
            if (items.isNotEmpty()) emptyState.hide()
            adapter.submit(items)
        }
    }

    private fun render(action: State.ShowError) {
        binding?.apply {
            // While the resource is still loading, the refresh spinner keeps running.
            if (action.resource() != Resource.Loading)
                swipeRefresh.isRefreshing = false
            // Session errors get no dialog here
            val resource = action.resource()
            if (resource is Resource.Error && resource.error() !is SessionError) {
                val error = resource.error()
                // Formatting needs a Context, so a detached fragment falls back to the error's raw
                // message.
                val message = context?.let { error.format(it) }
                    ?: error.message()
                this@VouchersFragment.showError(
                    R.string.my_vouchers_page_title,
                    message,
                )
            }
        }
    }

    /**
     * Read only by the footer check in the ShowVouchers overload.
     */
    private val Voucher.isRegistered get() = audience() == Voucher.Audience.REGISTERED

    private fun render(action: State.OpenAccount) {
        // Open* states only navigate and never touch the binding.
        accountNavigator.open(accountId = action.account().id())
    }

    private fun render(action: State.OpenHome) {
        homeNavigator.open(
            tab = action.tab(),
            section = action.section(),
        )
    }

    private fun render(action: State.OpenVoucher) {
        // Opening a voucher from this list always resets the cart and tags the source with this
        // class's simple name.
        voucherRepository.open(
            voucher = action.voucher(),
            resetCart = true,
            source = VouchersFragment::class.simpleName,
        )
    }

    private fun render(action: State.OpenProduct) {
        productRepository.open(action.product())
    }

    /**
     * Every state maps to the same VOUCHERS event.
     */
    override fun resolveEvent(state: State): UiEvent = UiEvent.VOUCHERS

    /**
     * attachToParent is false because the fragment framework attaches the returned view.
     */
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        FragmentVouchersBinding.inflate(inflater, parent, false)

    override fun render(state: State) {
        when (state) {
            is State.ShowUnauthenticated -> render(state)
            is State.ShowVouchers -> render(state)
            is State.ShowError -> render(state)
            is State.OpenAccount -> render(state)
            is State.OpenHome -> render(state)
            is State.OpenVoucher -> render(state)
            is State.OpenProduct -> render(state)
        }
    }

    override fun onResume() {
        super.onResume()

        // Refreshes on every resume, so the list reloads after returning from account, voucher or
        // product screens.
        presenter.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The throttled callbacks read viewLifecycleOwner here, so each new view gets wrappers
        // bound to its own scope.
        setupRecycler()
        setupRefresh()
    }
}
