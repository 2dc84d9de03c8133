package common

/** Gives the URL of an image at the size (in dp) that it shows at. */
interface ImageUrlProvider {
    /** A height of 0 keeps the image's proportions. */
    fun buildThumborUrl(url: String, width: Int, height: Int = 0): String

    fun getUrlForSize(url: String, size: ImageSize): String
}
