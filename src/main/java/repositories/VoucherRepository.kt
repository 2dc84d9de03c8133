package repositories

import android.content.Context
import android.content.Intent
import android.util.Log
import com.norvino.beneficiary.domain.vouchers.model.Voucher
import com.norvino.smartboxbeneficiary.api.VoucherApi
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxDetailsCommand
import com.norvino.smartboxbeneficiary.services.box.BoxesService
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.views.boxdetails.activities.BoxDetailsActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

/**
 * The vouchers registered to the account that is logged in to the app (its stored credentials),
 * as the backend lists them for the program's homepage, and the opening of one of them.
 */
class VoucherRepository(private val context: Context, private val boxesService: BoxesService) {

    /**
     * The first page of the account's vouchers (the program's page size), or null when no account
     * is logged in.
     */
    fun vouchers(): Single<List<Voucher>>? {
        val token = AuthenticationInfo.retrieveUserCredentials().token ?: return null
        // Requests carry the account's token, as after the program's start
        AuthenticationActions.updateApiClientWithAuthenticationToken(token)
        return VoucherApi(EndpointProvider.getEndpoint(context))
            .getRegisteredVouchersAsync(LanguageManager.language.lowercase(), 0, BoxesActions.BOXES_PER_PAGE)
            .map { page ->
                page.data.map { voucher ->
                    Voucher(voucher.id, voucher.product?.name, voucher.product?.id, voucher.expirationDate, Voucher.Audience.REGISTERED)
                }
            }
    }

    /**
     * Opens the voucher's box with its activities, the program's box details, as the program's
     * homepage does: the box (the store's, else the account's boxes fetched) becomes the store's
     * current box first. [resetCart] and [source] concern the new version's cart and analytics,
     * which the box details have none of.
     */
    @Suppress("UNUSED_PARAMETER")
    fun open(voucher: Voucher, resetCart: Boolean, source: String?) {
        boxesService.retrieveBox(voucher.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { Log.e("VoucherRepository", "box of voucher ${voucher.id}", it) }) { box ->
                mainStore.dispatch(BoxesActions.UpdateCurrentBox(box = box))
                context.startActivity(
                    Intent(context, BoxDetailsActivity::class.java)
                        .putExtras(OpenBoxDetailsCommand.asBundle(voucher.id, voucher.productId))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
    }
}
