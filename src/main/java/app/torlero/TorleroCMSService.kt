/*
 * Fetches content stories from a Storyblok API and turns each into app configuration wrapped in an
 * ApiResult. Each public method reads the config key from the configurator and builds the request
 * from a slug plus LanguageManager's language or country. It decodes the response content into a
 * typed story, logs it at debug level and hands it to a mapper. Any throwable from the request,
 * the decoding or the mapping becomes an ApiFailure through wrapResult. The home config runs two
 * requests concurrently and combines their stories.
 */
package app.torlero

import api.StoryblokApi
import cms.CmsService
import com.norvino.beneficiary.torlero.model.CrossSellStory
import com.norvino.beneficiary.torlero.model.HomeStory
import com.norvino.beneficiary.torlero.model.HubPageStory
import com.norvino.beneficiary.torlero.model.RefineSearchBannerStory
import com.norvino.beneficiary.torlero.model.RibbonStory
import com.norvino.beneficiary.torlero.model.SellingPointsStory
import com.norvino.beneficiary.torlero.model.ShippingMethodsStory
import com.norvino.beneficiary.torlero.model.TripadvisorRatingImages
import core.ApiResult
import core.Logger
import errors.ApiError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import language.LanguageManager
import mapper.CrossSellMapper
import mapper.HomeConfigMapper
import mapper.HubPageMapper
import mapper.RefineSearchBannerMapper
import mapper.RibbonMapper
import mapper.ShippingMapper
import mapper.TripadvisorMapper

/**
 * Holds no state of its own besides the injected collaborators, so every call reads the config
 * key, shop codes and locale afresh.
 */
class TorleroCMSService(
    private val languageManager: LanguageManager,
    private val configurator: Configurator,
    private val torleroApi: StoryblokApi,
    private val logger: Logger
) : CmsService {

    companion object

    /**
     * Runs the block and returns its value as ApiSuccess. Any Throwable, Errors included, becomes
     * ApiFailure, with the message and the throwable itself kept as the cause in ApiError.
     */
    private suspend fun <T> wrapResult(block: suspend () -> T): ApiResult<T> {
        return try {
            ApiResult.ApiSuccess(block())
        } catch (e: Throwable) {
            ApiResult.ApiFailure(error = ApiError(e.message, e))
        }
    }

    /**
     * The config key is read before wrapResult, so an exception from getConfigKey reaches the
     * caller instead of becoming ApiFailure. The language is lowercased, so "EN" is sent as "en".
     */
    override suspend fun getShippingConfig() = configurator.getConfigKey().let { configKey ->
        wrapResult {
            val shippingStory = torleroApi.getShipping(
                slug = configurator.getShop().code,
                language = languageManager.language.lowercase(),
                country = languageManager.localeParam (),
                configKeyType = configKey.keyType(),
                configKeyValue = configKey.value
            ).content<ShippingMethodsStory>()
            logger.debug("TorleroCMSService", "getShippingConfig: $shippingStory")
            ShippingMapper.map(shippingStory)
        }
    }

    /**
     * The slug comes from the caller rather than the configurator. No language is sent, only
     * localeParam as the country, and the preview flag is passed through unchanged.
     */
    override suspend fun getHubPageConfig(slug: String, preview: Boolean) = configurator.getConfigKey().let { configKey ->
        wrapResult {
            val hubStory = torleroApi.getHubPage(
                slug = slug,
                country = languageManager.localeParam(),
                configKeyType = configKey.keyType(),
                configKeyValue = configKey.value,
                preview = preview
            ).content<HubPageStory>()
            logger.debug("TorleroCMSService", "getHubPageConfig: $hubStory")
            HubPageMapper.map(hubStory)
        }
    }

    /**
     * Unlike the other requests, the country here is languageManager.country lowercased rather
     * than localeParam.
     */
    override suspend fun getRefineSearchBanner() = configurator.getConfigKey().let { configKey ->
        wrapResult {
            val refineSearchBannerStory = torleroApi.getRefineSearchBanner(
                slug = configurator.getRefineSearch().code,
                country = languageManager.country.lowercase(),
                configKeyType = configKey.keyType(),
                configKeyValue = configKey.value
            ).content<RefineSearchBannerStory>()
            logger.debug("TorleroCMSService", "getInfoBanner: $refineSearchBannerStory")
            RefineSearchBannerMapper.map(refineSearchBannerStory)
        }
    }

    /**
     * Sends no slug and no country, so the request is keyed only by the config key and the
     * language.
     */
    override suspend fun getCrossSell() = configurator.getConfigKey().let { configKey ->
        wrapResult {
            val crossSellStory = torleroApi.getCrossSell(
                configKeyType = configKey.keyType(),
                configKeyValue = configKey.value,
                language = languageManager.language.lowercase()
            ).content<CrossSellStory>()
            logger.debug("TorleroCMSService", "getCrossSell: $crossSellStory")
            CrossSellMapper.map(crossSellStory)
        }
    }

    /**
     * The slug comes from configurator.getRibbon(), and preview is passed through to the ribbon
     * request.
     */
    override suspend fun getRibbonBannerConfig(preview: Boolean) = configurator.getConfigKey().let { configKey ->
        wrapResult {
            val ribbonStory = torleroApi.getRibbon(
                slug = configurator.getRibbon().code,
                language = languageManager.language.lowercase(),
                country = languageManager.localeParam(),
                configKeyType = configKey.keyType(),
                configKeyValue = configKey.value,
                preview = preview
            ).content<RibbonStory>()
            logger.debug("TorleroCMSService", "getRibbonBannerConfig: $ribbonStory")
            RibbonMapper.map(ribbonStory)
        }
    }

    /**
     * The whole body runs on Dispatchers.IO. The config key, language and country are read once,
     * so both child requests use the same values.
     */
    override suspend fun getHomeConfig(preview: Boolean) = withContext(Dispatchers.IO) {
        val configKey = configurator.getConfigKey()
        val language = languageManager.language.lowercase()
        val country = languageManager.localeParam()
        // Each variable is written by only one child coroutine and read only after joinAll, which
        // orders those writes before the reads.
        var homeStory: HomeStory? = null
        var sellingPointsStory: SellingPointsStory? = null
        var homeError: Throwable? = null
        // Home story and selling points are fetched in parallel; a failed fetch leaves its story null
        val job1 = launch { wrapResult {
            // runCatching stores the failure in homeError before getOrThrow rethrows it. The
            // enclosing wrapResult absorbs that rethrow, so the launch finishes normally and
            // cancels neither job2 nor the withContext scope.
            homeStory = runCatching { torleroApi.getHome(
                slug = configurator.getHome().code,
                language = language,
                country = country,
                configKeyType = configKey.keyType(),
                configKeyValue = configKey.value,
                preview = preview
            ).content<HomeStory>() }.onFailure { homeError = it }.getOrThrow().also {
                logger.debug("TorleroCMSService", "getHomeConfig: $it")
            }
        } }
        val job2 = launch { wrapResult {
            // A failure here is absorbed by wrapResult and nothing is recorded, so
            // sellingPointsStory simply stays null.
            sellingPointsStory = torleroApi.getSellingPoints(
                slug = configurator.getSellingPoints().code,
                language = language,
                country = country,
                configKeyType = configKey.keyType(),
                configKeyValue = configKey.value,
                preview = preview
            ).content<SellingPointsStory>().also {
                logger.debug("TorleroCMSService", "HomePage SellingPoints : $it")
            }
        } }
        // Both children must finish before the stories are combined.
        joinAll(job1, job2)
        wrapResult {
            // A failed home fetch yields ApiFailure. A failed selling-points
            // fetch still maps the home story, passing null selling points.
            homeError?.let { throw it }
            homeStory?.let { HomeConfigMapper.map(it, sellingPointsStory) }
        }
    }

    /**
     * The content is decoded as the nullable TripadvisorRatingImages? type, and that value is
     * passed straight to TripadvisorMapper.map.
     */
    override suspend fun getTripadvisorRatingImages() = configurator.getConfigKey().let { configKey ->
        wrapResult {
            val tripadvisorStory = torleroApi.getTripadvisorImages(
                configKeyType = configKey.keyType(),
                configKeyValue = configKey.value
            ).content<TripadvisorRatingImages?>()
            logger.debug("TorleroCMSService", "getTripAdvisorRatingImages: $tripadvisorStory")
            TripadvisorMapper.map(tripadvisorStory)
        }
    }
}
