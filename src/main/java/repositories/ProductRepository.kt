package repositories

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.norvino.beneficiary.domain.vouchers.model.BuyProduct
import com.norvino.smartboxbeneficiary.extensions.buyBoxLink
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration

/**
 * Opens where a box is bought: the shop's web page (Remote Config buyBoxWebLink), as the
 * program's "Buy" does.
 */
class ProductRepository(private val context: Context) {
    @Suppress("UNUSED_PARAMETER")
    fun open(product: BuyProduct) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(FirebaseRemoteConfiguration.buyBoxLink))
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
