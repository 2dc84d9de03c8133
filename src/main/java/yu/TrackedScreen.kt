package yu

/**
 * A screen as analytics reports it.
 */
interface TrackedScreen {
    val analyticsDesignation: String
}
