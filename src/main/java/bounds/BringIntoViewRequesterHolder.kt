package bounds

import l2.e_2
import l2.m_2

/**
 * Holds the local providing the parent [BringIntoViewRequester], which is null by default.
 */
object BringIntoViewRequesterHolder {
    val requester: m_2<BringIntoViewRequester?> = e_2.a(NullRequesterProvider)

    /**
     * Default factory for the local, which always returns null, so readers must cope with no
     * requester.
     */
    object NullRequesterProvider : () -> BringIntoViewRequester? {
        override fun invoke(): BringIntoViewRequester? =
            null
    }
}
