/*
 * Fetches one order from the shop backend by the id passed in the intent. Once it arrives, the
 * activity keeps it with a summary holding the buyer's e-mail and adds the success fragment to a
 * container built in code. A missing id or a failed fetch closes the screen.
 */
package com.norvino.beneficiary.feature.checkout.confirmation

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.norvino.beneficiary.feature.checkout.OrderSummary
import com.norvino.beneficiary.feature.checkout.confirmation.success.OrderSuccessFragment
import com.norvino.beneficiary.feature.checkout.customerDetails.CustomerDetailsInfo
import com.norvino.smartboxbeneficiary.R
import common.ApiResult
import kotlinx.coroutines.launch
import order.OrderResult
import org.koin.android.ext.android.inject
import shop.ShopApi

/**
 * The result of an order: loads the order (extra [ORDER_ID]) as the backend recorded it, then
 * shows its confirmation.
 */
class OrderResultActivity : AppCompatActivity() {

    private val api: ShopApi by inject()

    var orderResult: OrderResult? = null
        private set

    var orderSummary: OrderSummary? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added into this container, so the container must exist before show runs.
        setContentView(FrameLayout(this).apply { id = R.id.order_result_container })
        val orderId = intent.getStringExtra(ORDER_ID) ?: return finish()
        lifecycleScope.launch {
            // The fetch runs again on each creation, rotation included, so both fields stay null
            // until it returns.
            when (val result = api.order(orderId)) {
                is ApiResult.Success -> show(result.data, savedInstanceState)
                is ApiResult.Error -> finish()
            }
        }
    }

    private fun show(order: OrderResult, savedInstanceState: Bundle?) {
        orderResult = order
        orderSummary = OrderSummary().apply {
            customerDetails = CustomerDetailsInfo(order.customer.email, null, null, false, true)
        }
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would show two.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.order_result_container, OrderSuccessFragment()).commit()
        }
    }

    companion object {
        const val ORDER_ID = "OrderResultActivity.orderId"
    }
}
