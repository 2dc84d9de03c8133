package banners

/** A ribbon over the shop: its text and colours ("#RRGGBB"). */
data class BannerModel(val text: String, val backgroundColor: String, val textColor: String)
