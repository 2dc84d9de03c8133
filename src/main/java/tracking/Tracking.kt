package tracking

import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import model.Product
import screens.ScreenType

/** The analytics screen that a screen reports. */
data class ScreenTrackingInfo(val screenType: ScreenType)

/** Reports the products that the user looks at. */
class ProductTracker(private val logger: Logger) {
    fun track(product: Product) {
        logger.i("Analytics", "product viewed: ${product.id} ${product.title}")
    }
}
