package catalog

/** Opens the catalogue's campaigns. */
interface CatalogRouter {
    fun openCampaign(campaignId: String)
}
