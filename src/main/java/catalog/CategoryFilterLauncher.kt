package catalog

import navigation.ShopNavigator

/**
 * Opens what a link of the shop's home names: a campaign ([linkType] "campaign", its id), else
 * the product list with the link's filters, which [onFilters] is told first.
 */
class CategoryFilterLauncher(
    private val catalogRouter: CatalogRouter,
    private val shopNavigator: ShopNavigator,
    private val onFilters: (String?, Map<String, List<String>>) -> Unit
) {
    private var linkType: String? = null
    private var linkId: String? = null
    private var name: String? = null
    private var filters: Map<String, List<String>> = emptyMap()

    fun setLinkType(linkType: String?) {
        this.linkType = linkType
    }

    fun setLinkId(linkId: String?) {
        this.linkId = linkId
    }

    /** The product list opens on a title and filters alone: no screen takes a sort, query or deep link. */
    @Suppress("UNUSED_PARAMETER")
    fun setFilters(name: String?, filters: Map<String, List<String>>?, sortBy: String?, query: String?, deeplink: String?) {
        this.name = name
        this.filters = filters.orEmpty()
    }

    fun launch() {
        if (linkType == CAMPAIGN) {
            catalogRouter.openCampaign(checkNotNull(linkId) { "A campaign link without its id" })
        } else {
            onFilters(name, filters)
            shopNavigator.open()
        }
    }

    companion object {
        const val CAMPAIGN = "campaign"
    }
}

/**
 * Opens the shop's search. No screen of the app offers it: the shop hides its search bar while
 * the search feature is off (FeatureFlag.BUYERS_FLOW_SEARCH_FEATURE), and nothing implements it.
 */
interface ShopRefresher {
    fun open()
}
