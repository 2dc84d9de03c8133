package voucher

import com.norvino.smartboxbeneficiary.extensions.getCurrentBox
import com.norvino.smartboxbeneficiary.extensions.isStayBox
import com.norvino.smartboxbeneficiary.mainStore
import vouchermodel.ActivityLocation
import vouchermodel.MapActivity

/**
 * The voucher the user opened (the program's current box) and its box: a stay box offers stays.
 *
 * @throws IllegalStateException when no voucher is open
 */
class GetSelectedVoucherUseCase {
    fun execute(): MapActivity {
        val box = mainStore.state.boxes.getCurrentBox() ?: throw IllegalStateException("No voucher is selected")
        return MapActivity(
            id = box.id,
            location = box.productId?.let { productId ->
                ActivityLocation(
                    productId,
                    box.name.orEmpty(),
                    if (box.isStayBox()) ActivityLocation.LocationType.STAY else ActivityLocation.LocationType.NON_STAY,
                )
            },
        )
    }
}
