package screens

import android.app.Activity
import android.content.Intent
import com.norvino.beneficiary.features.buyer.productList.ProductListActivity

/** The shop's screens, as analytics names them. */
enum class ScreenType { SHOP_HOME, SHOP_ACTIVITY_DETAIL, SHOP_INCLUDED_EXPERIENCES, SHOP_PRODUCT_LIST, SHOP_CAMPAIGN }

enum class AnalyticsScreen(val screenType: ScreenType) {
    SHOP_INCLUDED_EXPERIENCES(ScreenType.SHOP_INCLUDED_EXPERIENCES)
}

/**
 * A campaign: the products that carry its tag, listed under its name.
 */
class CampaignScreen(val activity: Activity, val campaignId: String) {
    fun intent(): Intent = ProductListActivity.intent(activity, campaignId, mapOf("tag" to listOf(campaignId)))
}
