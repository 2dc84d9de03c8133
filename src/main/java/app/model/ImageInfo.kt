package app.model

/** An image, by its address. */
data class ImageInfo(val url: String)
