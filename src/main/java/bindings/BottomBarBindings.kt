package bindings

import com.norvino.smartboxbeneficiary.R.string as StringResources
import com.norvino.beneficiary.core.utils.hideView
import com.norvino.beneficiary.core.utils.setPriceButton
import com.norvino.beneficiary.core.utils.showView
import databinding.BottomBarBinding
import com.norvino.beneficiary.feature.checkout.OrderSummary
import model.Product
import util.PriceFormatter
import java.util.Locale

/**
 * Add the provided [action] to be executed when the button is clicked
 *
 * @param action Action to be executed once the button is clicked
 */
fun BottomBarBinding.addMainButtonClickAction(action: () -> Unit) {
    // Buttons are disabled before the action runs, so a second tap cannot start it again. Nothing
    // here re-enables them; enableButtons has to be called for that.
    bottomBarPriceButton.setOnClickListener {
        disableButtons()
        action()
    }
}

/**
 * Disable the bottom bar buttons
 */
fun BottomBarBinding.disableButtons() {
    bottomBarPriceButton.isEnabled = false
    bottomBarPriceButtonPlaceholder.isEnabled = false
    // The child is toggled only when the placeholder holds exactly one; with zero or several
    // children, only the container changes.
    if (bottomBarPriceButtonPlaceholder.childCount == 1) {
        bottomBarPriceButtonPlaceholder.getChildAt(0).isEnabled = false
    }
}

/**
 * Enable the bottom bar buttons
 */
fun BottomBarBinding.enableButtons() {
    bottomBarPriceButton.isEnabled = true
    bottomBarPriceButtonPlaceholder.isEnabled = true
    if (bottomBarPriceButtonPlaceholder.childCount == 1) {
        bottomBarPriceButtonPlaceholder.getChildAt(0).isEnabled = true
    }
}

/**
 * Show pay now button with the provided price
 *
 * @param price The price to be shown on the main button
 * @param showPayWith true to show the pay now button as "Pay with", false otherwise
 * @param action What to do when the button is clicked
 */
fun BottomBarBinding.showPriceButton(price: Long, showPayWith: Boolean, action: () -> Unit) {
    bottomBarPriceButton.setPriceButton(price, showPayWith) { action() }
}

/**
 * Replaces price text with loading dots sequence
 */
fun BottomBarBinding.showPriceLabel() {
    // The button text is cleared and the loading dots are shown, while the placeholder is hidden.
    bottomBarPrice.showView()
    bottomBarPriceButtonPlaceholder.hideView()
    bottomBarPriceButton.showView()
    bottomBarPriceButton.text = null
    loadingDots.showView()
}

/**
 * Replaces button text to Go To Details
 */
fun BottomBarBinding.showGoToDetails() {
    // Each show* state hides the dots, shows the price and the main button, and hides the
    // placeholder, so states can switch in any order.
    loadingDots.hideView()
    bottomBarPrice.showView()
    bottomBarPriceButton.showView()
    bottomBarPriceButton.setText(StringResources.btn_go_to_details)
    bottomBarPriceButtonPlaceholder.hideView()
}

/**
 * Replaces button text to Review Summary
 */
fun BottomBarBinding.showReviewSummary() {
    loadingDots.hideView()
    bottomBarPrice.showView()
    bottomBarPriceButton.showView()
    bottomBarPriceButton.setText(StringResources.btn_review_summary)
    bottomBarPriceButtonPlaceholder.hideView()
}

/**
 * Replaces button text to Go to Payment
 */
fun BottomBarBinding.showGoToPayment() {
    loadingDots.hideView()
    bottomBarPrice.showView()
    bottomBarPriceButton.showView()
    bottomBarPriceButton.setText(StringResources.btn_go_to_payment)
    bottomBarPriceButtonPlaceholder.hideView()
}

/**
 * Replaces button text to Pay Now
 */
fun BottomBarBinding.showPayNow() {
    loadingDots.hideView()
    bottomBarPrice.showView()
    bottomBarPriceButton.showView()
    bottomBarPriceButton.setText(StringResources.btn_pay_now)
    bottomBarPriceButtonPlaceholder.hideView()
}

/**
 * Hides the main button and shows its placeholder instead
 */
fun BottomBarBinding.showLoading() {
    // The button is hidden here, so its text and enabled state stay as they were until another
    // show* call.
    loadingDots.hideView()
    bottomBarPrice.showView()
    bottomBarPriceButton.hideView()
    bottomBarPriceButtonPlaceholder.showView()
}

/**
 * Replaces button text to Buy Now
 */
fun BottomBarBinding.showBuyNow() {
    loadingDots.hideView()
    bottomBarPrice.showView()
    bottomBarPriceButton.showView()
    bottomBarPriceButton.setText(StringResources.btn_buy_now)
    bottomBarPriceButtonPlaceholder.hideView()
}

/**
 * With a null price or a null locale, the text becomes null but the view is still shown.
 */
fun BottomBarBinding.setPriceText(orderSummary: OrderSummary, locale: Locale?) {
    val priceText = orderSummary.price?.let { priceLegacy ->
        locale?.let { PriceFormatter.formatLegacy(priceLegacy, it) }
    }

    bottomBarPrice.text = priceText
    bottomBarPrice.showView()
}

/**
 * Shows the product's display price, or its base price when no display price is set
 */
fun BottomBarBinding.setFormattedPriceText(product: Product?, locale: Locale?) {
    // The base price is used only when displayPrice is null. A null locale or product gives null
    // text, and the view is still shown.
    val priceText =
        if (locale != null && product?.displayPrice != null) {
            product.displayPrice?.let { priceOptions -> PriceFormatter.format(priceOptions, locale) }
        } else if (locale != null && product != null){
            product.basePrice?.let { priceOptions -> PriceFormatter.format(priceOptions, locale) }
        } else {
            null
        }

    bottomBarPrice.text = priceText
    bottomBarPrice.showView()
}
