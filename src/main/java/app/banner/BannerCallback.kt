/*
 * Callback type invoked with a BannerModel, returning nothing.
 */
package app.banner

import banners.BannerModel

interface BannerCallback: (BannerModel) -> Unit
