/*
 * Applies a BannerModel's colours and text to a ribbon banner view; on any failure it logs the
 * error through a Logger resolved from Koin and hides the label.
 */
package app.banner

import android.graphics.Color
import com.norvino.beneficiary.core.utils.hide
import com.norvino.beneficiary.core.utils.show
import databinding.RibbonBannerBinding
import com.norvino.beneficiary.data.vouchers.legacy.utils.Logger
import banners.BannerModel
import org.koin.core.context.GlobalContext

fun RibbonBannerBinding.bindBanner(banner: BannerModel){
    try{
        root.setBackgroundColor(Color.parseColor(banner.backgroundColor))
        label.text = banner.text
        // If only textColor fails to parse, the background and text set just above stay applied.
        label.setTextColor(Color.parseColor(banner.textColor))
        label.show()
    } catch (throwable: Throwable) {
        // Invalid colour values hide the label instead of crashing
        GlobalContext.get().get<Logger>().error(
            tag = "FragmentRibbonBannerBinding",
            throwable = throwable
        )
        label.hide()
    }
}
