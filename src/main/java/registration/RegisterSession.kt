package registration

import android.content.Context
import com.norvino.beneficiary.domain.legacy.vouchers.register.VoucherRegisterModeLegacy
import com.norvino.smartboxbeneficiary.api.VoucherApi
import com.norvino.smartboxbeneficiary.api.model.VoucherAuthenticate
import com.norvino.smartboxbeneficiary.api.model.VoucherDetailsAuthentication
import com.norvino.smartboxbeneficiary.api.model.VoucherDetailsProduct
import com.norvino.smartboxbeneficiary.api.model.VoucherRegister
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.extensions.brand
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.analytics.TrackingActions
import com.norvino.smartboxbeneficiary.system.analytics.TrackingManager
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The registration in progress, shared by the register screens: how the voucher number came
 * ([mode]), the number ([code]) and its box ([product]); and the backend calls that authenticate
 * and register the voucher, for the account logged in to the app.
 */
class RegisterSession(private val context: Context) {

    var mode = VoucherRegisterModeLegacy.AUTOMATIC
    var code = ""
    var product: VoucherDetailsProduct? = null

    /** A new registration: the previous voucher is forgotten. */
    fun start(mode: VoucherRegisterModeLegacy) {
        this.mode = mode
        code = ""
        product = null
    }

    /** Tracks an attempt to register, as a scan or a typed number after the mode. */
    fun track() {
        TrackingManager.logAction(
            if (mode == VoucherRegisterModeLegacy.MANUAL) TrackingActions.CODE_ENTRY_ATTEMPT
            else TrackingActions.BARCODE_SCAN_ATTEMPT
        )
    }

    val isLoggedIn: Boolean
        get() = AuthenticationInfo.retrieveUserCredentials().token != null

    /**
     * The voucher [voucherCode] with its box; without [confirmationCode] it answers "generate",
     * for the code is still to be given.
     */
    fun authenticate(voucherCode: String, confirmationCode: String?): Single<VoucherDetailsAuthentication> =
        api().authenticateVoucherAsync(
            VoucherAuthenticate(voucherCode, FirebaseRemoteConfiguration.brand, LanguageManager.location, confirmationCode),
            LanguageManager.language.lowercase()
        )

    /** Registers the voucher to the logged-in account. */
    fun register(voucherCode: String, confirmationCode: String): Completable =
        api().registerVoucherAsync(VoucherRegister(voucherCode, confirmationCode))

    private fun api(): VoucherApi {
        // Requests carry the logged-in account's token, as after the program's start
        AuthenticationActions.updateApiClientWithAuthenticationToken(AuthenticationInfo.retrieveUserCredentials().token)
        return VoucherApi(EndpointProvider.getEndpoint(context))
    }
}
