package provider

/**
 * Gives a URL each time it is invoked.
 */
interface UrlProvider {
    operator fun invoke(): String
}
