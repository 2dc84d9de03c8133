package bounds

import androidx.compose.ui.modifier.ProvidableModifierLocal
import androidx.compose.ui.modifier.modifierLocalOf

/**
 * Holds the local providing the parent [BringIntoViewRequester], which is null by default.
 */
object BringIntoViewRequesterHolder {
    val requester: ProvidableModifierLocal<BringIntoViewRequester?> = modifierLocalOf(NullRequesterProvider)

    /**
     * Default factory for the local, which always returns null, so readers must cope with no
     * requester.
     */
    object NullRequesterProvider : () -> BringIntoViewRequester? {
        override fun invoke(): BringIntoViewRequester? =
            null
    }
}
