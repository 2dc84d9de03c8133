package cms

import cmsconfig.HomeConfig
import common.ApiResult

/** The content that the shop's pages show, as the content service edits it. */
interface CmsService {
    /** The shop's home page; null when none is published. [preview] asks for its draft. */
    suspend fun getHomeConfig(preview: Boolean): ApiResult<HomeConfig?>
}
