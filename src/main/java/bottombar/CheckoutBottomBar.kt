package bottombar

import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.show
import com.norvino.smartboxbeneficiary.R
import bindings.disableButtons
import bindings.enableButtons
import databinding.BottomBarBinding
import model.Product
import util.PriceFormat

/** The checkout's bar: [action] runs on each tap of its button. */
fun BottomBarBinding.setActionListener(action: () -> Unit) {
    bottomBarPriceButton.setOnClickListener { action() }
}

/** Shows the product's price and the button that moves the checkout on. */
fun BottomBarBinding.showProduct(product: Product?, priceFormat: PriceFormat) {
    bottomBarPrice.text = product?.displayPrice?.let(priceFormat::format)
    bottomBarPriceButton.setText(R.string.btn_go_to_payment)
    loadingDots.hide()
    bottomBarPriceButton.show()
    root.show()
}

fun BottomBarBinding.hide() = root.hide()

fun BottomBarBinding.show() = root.show()
