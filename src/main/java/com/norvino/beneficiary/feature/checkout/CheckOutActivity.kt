/*
 * Hosts the checkout flow: it resolves the product from the intent or saved state, keeps it across
 * recreation and exposes it to step fragments. Step data (customer details, shipping, promo code,
 * titles) is forwarded to CheckOutViewModel, which also supplies the price and order summary.
 * placeOrder charges that price through PaymentServices, and the result comes back through the
 * listener registered in onCreate. On success, OrderPlacer submits the order; on cancel or
 * failure, the bottom bar is re-enabled.
 */
package com.norvino.beneficiary.feature.checkout

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.norvino.smartboxbeneficiary.R
import com.norvino.beneficiary.common_ui.base.BaseStateToolbarActivity
import com.norvino.beneficiary.core.dto.ProductDTO
import com.norvino.smartboxbeneficiary.api.model.Price
import com.norvino.beneficiary.domain.payment.PaymentServices
import com.norvino.beneficiary.feature.checkout.customerDetails.CustomerDetailsInfo
import viewbinders.disableActions
import viewbinders.enableActions
import bottombar.hide
import bottombar.setActionListener
import bottombar.show
import bottombar.showProduct
import bundleutils.putBundledParcelable
import model.Product
import checkoutmodel.CheckOutViewModel
import checkoutmodel.CustomerDetailsViewModel
import databinding.CheckOutBinding
import navigation.PromoCodeViewModel
import navigation.ShippingViewModel
import order.OrderIntent
import orderplacement.OrderPlacer
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import promocode.PromoCodeInfo
import com.norvino.beneficiary.domain.checkout.shipping.model.ShippingDTO as ShippingMethod
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import kotlinx.coroutines.launch
import util.AppConfig

class CheckOutActivity : BaseStateToolbarActivity<CheckOutBinding, CheckOutViewModel, CustomerDetailsViewModel>() {

    private val binding: CheckOutBinding by lazy { CheckOutBinding.inflate(layoutInflater) }
    override val rootView: View by lazy { binding.root }
    override val viewModel: CheckOutViewModel by viewModel()

    override val toolbar: Toolbar by lazy { binding.appBar.toolbar }
    private val shippingMethodsTitle = R.string.shipping_methods_title
    private val shippingViewModel: ShippingViewModel by inject()
    private val promoCodeViewModel: PromoCodeViewModel by inject()
    private val orderPlacer: OrderPlacer by inject()
    private val paymentProcessor: PaymentServices by inject()
    private val appConfig: AppConfig by inject()
    private val logger: Logger by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before anything else in onCreate so that every later pay() result is routed
        // to onPaymentResult.
        paymentProcessor.setResultListener(::onPaymentResult)

        val bundle = intent.getBundleExtra(PRODUCT_KEY)
        val argsProduct = bundle?.getParcelable<ProductDTO>(PRODUCT_KEY)?.toProduct()
        // The field initializer has already run by onCreate, so on a new instance this yields the
        // intent product or null.
        product = argsProduct?: product
        // Falls back to the saved state when the intent carries no product
        if (argsProduct == null && product == null) {
            // The intent product wins. For example, if the intent carries a product and saved
            // state holds another, the intent one is used.
            product = savedInstanceState?.getBundle(PRODUCT_KEY)?.getParcelable<ProductDTO>(PRODUCT_KEY)?.toProduct()
        }

        savedInstanceState?.let { viewModel.restoreState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the same key that onCreate reads back from saved state, and only when a
        // product is set.
        product?.let { outState.putBundledParcelable(PRODUCT_KEY, ProductDTO.fromProduct(it)) }
        super.onSaveInstanceState(outState)
    }

    private var product: Product? = null

    override fun getTitleRes(): Int {
        return shippingMethodsTitle
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    /**
     * Only FormField does work: it passes the product to the view model and makes the bottom bar
     * open the shipping sheet. Done leaves the screen unchanged.
     */
    override fun render(state: CustomerDetailsViewModel) {
        when (state) {
            is CustomerDetailsViewModel.FormField -> {
                product?.let { viewModel.setProduct(it) }

                binding.bottomBar.run {
                    // A step fragment that resumes later replaces this listener through
                    // setBottomBarAction, so whichever call runs last decides the action.
                    setActionListener { showShippingSheet() }
                    showProduct(product, appConfig.priceFormat)
                }

            }
            is CustomerDetailsViewModel.Done -> {

            }
        }
    }

    /**
     * Recomputed by the view model on each read. Step fragments reach it through their base class.
     */
    val orderSummary: OrderSummary
        get() = viewModel.getOrderSummary()

    fun getProduct(): Product? {
        return product
    }

    fun setAvailableCountryCodes(availableCountryCodes: List<String>) {
        viewModel.setAvailableCountryCodes(availableCountryCodes)
    }

    fun setCustomerDetails(customerDetailsInfo: CustomerDetailsInfo) {
        viewModel.setCustomerDetails(customerDetailsInfo)
    }

    fun setBottomBarAction(action:()-> Unit) {
        binding.bottomBar.setActionListener { action() }
    }

    fun setStepTitle(titleRes: Int) {
        setToolbarTitle(titleRes)
    }

    fun setStatusText(status: String?) {
        viewModel.setStatusText(status)
    }

    fun setTitleRes(titleRes: Int) {
        setTitleText(getString(titleRes))
    }

    fun setTitleText(title: String?) {
        viewModel.setTitleText(title)
    }

    val price: Price
        get() = viewModel.getPrice()

    fun setPromoCodeInfo(promoCodeInfo: PromoCodeInfo) {
        viewModel.setPromoCodeInfo(promoCodeInfo)
    }

    fun setShippingMethod(shippingMethod: ShippingMethod, fee: ShippingMethod?) {
        viewModel.setShippingMethod(shippingMethod, fee)
    }

    fun showShippingSheet() {
        shippingViewModel.navigate()
    }

    fun showPromoSheet() {
        promoCodeViewModel.navigate()
    }

    fun hideBottomBar() {
        binding.bottomBar.hide()
    }

    fun showBottomBar() {
        binding.bottomBar.show()
    }

    fun showBottomBarForProduct() {
        binding.bottomBar.showProduct(product, appConfig.priceFormat)
    }

    /**
     * The outcome is not returned here; it is delivered to onPaymentResult.
     */
    fun placeOrder(orderIntent: OrderIntent) {
        paymentProcessor.pay(price, orderIntent)
    }

    /**
     * Success submits the order. Cancelled and Failure re-enable the bottom bar actions so
     * checkout can be tried again, and Failure also logs the error and shows the error view.
     */
    private fun onPaymentResult(result: PaymentServices.Result) {
        when (result) {
            is PaymentServices.Result.Success -> {
                lifecycleScope.launch {
                    // With no product, nothing is submitted and nothing is shown to the user.
                    product?.let { product ->
                        orderPlacer.run {
                            setProduct(product)
                            // Reads the activity property, so the summary is taken from the view
                            // model at submission time, not when payment started.
                            setOrderSummary(orderSummary)
                            setPaid(true)
                            submit()
                        }
                    }
                }
            }
            is PaymentServices.Result.Cancelled -> {
                binding.bottomBar.enableActions()
            }
            is PaymentServices.Result.Failure -> {
                logger.error("CheckOutActivity", "error = ${result.error}")
                showErrorView()
                binding.bottomBar.enableActions()
            }
        }
    }

    fun showErrorView() {
        binding.errorView.visibility = View.VISIBLE
    }

    fun hideErrorView() {
        binding.errorView.visibility = View.GONE
    }

    fun refresh() {
        viewModel.refresh()
    }

    fun disableBottomBarActions() {
        binding.bottomBar.disableActions()
    }

    fun enableBottomBarActions() {
        binding.bottomBar.enableActions()
    }

    companion object {
        /**
         * Used both as the intent extra name and as the key inside that bundle, and also for the
         * saved-state bundle.
         */
        const val PRODUCT_KEY = "PRODUCT_KEY"
    }
}
