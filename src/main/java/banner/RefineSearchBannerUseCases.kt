package banner

import android.content.Context
import app.activitylist.ActivityListItem
import com.norvino.smartboxbeneficiary.R
import geo.SearchLocation
import java.util.Locale
import voucher.GetSelectedVoucherUseCase

/** Where the dismissals of the banners are kept: the time of each, by banner and voucher. */
private const val DISMISSED_BANNERS = "dismissed_banners"

/**
 * The banner that suggests choosing a place, while the search of the open voucher is anywhere and
 * the user has not dismissed it; its texts in the app's language.
 */
class GetRefineSearchBannerUseCase(private val context: Context, private val getSelectedVoucherUseCase: GetSelectedVoucherUseCase) {
    operator fun invoke(location: SearchLocation, locale: Locale): ActivityListItem.RefineSearchBanner? {
        val key = "$BANNER_ID${getSelectedVoucherUseCase.execute().id}"
        if (location.coordinates != null || context.getSharedPreferences(DISMISSED_BANNERS, Context.MODE_PRIVATE).contains(key)) return null
        return ActivityListItem.RefineSearchBanner(
            BANNER_ID,
            context.getString(R.string.refine_search_banner_title),
            context.getString(R.string.refine_search_banner_message),
        )
    }

    companion object {
        const val BANNER_ID = 1L
    }
}

/** Keeps that the user dismissed the banner of [key] at [timestamp]. */
class SetDismissibleBannerDismissedUseCase(private val context: Context) {
    operator fun invoke(key: String, timestamp: Long) {
        context.getSharedPreferences(DISMISSED_BANNERS, Context.MODE_PRIVATE).edit().putLong(key, timestamp).apply()
    }
}
