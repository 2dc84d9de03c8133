package destinations

import android.app.Activity
import androidx.core.os.bundleOf
import com.norvino.beneficiary.vouchers.legacy.views.webview.activities.upsell.UpsellPaymentWebviewActivity
import com.norvino.beneficiary.vouchers.legacy.views.webview.utils.UpsellWebviewConfig
import com.norvino.smartboxbeneficiary.routing.OpenActivityCommand

/**
 * The payment page of an upsell order, with the activity and booking paid for.
 */
class UpsellWebViewDestination(activity: Activity, config: UpsellWebviewConfig) :
    OpenActivityCommand<UpsellPaymentWebviewActivity>(
        UpsellPaymentWebviewActivity::class.java,
        activity,
        bundleOf(
            UpsellPaymentWebviewActivity.WEBCONFIG_EXTRA to config,
            "WebviewActivity.FULL_ACTIVITY_ID" to config.fullActivityId,
            "WebviewActivity.CURRENT_ACTIVITY_BOOKING" to config.booking
        )
    )
