package viewbinders

import android.os.SystemClock
import androidx.annotation.DrawableRes
import bindings.disableButtons
import bindings.enableButtons
import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.show
import com.norvino.smartboxbeneficiary.R
import databinding.BottomBarBinding
import databinding.PeopleValidityBinding
import model.Product
import util.PriceFormat

/** The product's bar: its price and the button that buys it. */
fun BottomBarBinding.setProduct(product: Product, displayConfig: PriceFormat) {
    bottomBarPrice.text = product.displayPrice?.let(displayConfig::format)
    bottomBarPriceButton.setText(R.string.btn_buy_now)
    loadingDots.hide()
}

fun BottomBarBinding.enableActions() = enableButtons()

fun BottomBarBinding.disableActions() = disableButtons()

fun BottomBarBinding.hideActions() = bottomBarPriceButton.hide()

fun BottomBarBinding.showActions() = bottomBarPriceButton.show()

/**
 * [action] on a tap of the button, at most once each [interval] milliseconds; with
 * [disableWhileRunning], the button is disabled as it runs, until enabled again.
 */
fun BottomBarBinding.setOnActionClickListener(interval: Long, disableWhileRunning: Boolean, action: () -> Unit) {
    var last = 0L
    bottomBarPriceButton.setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last != 0L && now - last < interval) return@setOnClickListener
        last = now
        if (disableWhileRunning) disableButtons()
        action()
    }
}

fun PeopleValidityBinding.setPrimaryLabel(@DrawableRes icon: Int, text: String) {
    labelPrimary.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
    labelPrimary.text = text
    labelPrimary.show()
}

fun PeopleValidityBinding.setSecondaryLabel(@DrawableRes icon: Int, text: String) {
    labelSecondary.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
    labelSecondary.text = text
    labelSecondary.show()
}
