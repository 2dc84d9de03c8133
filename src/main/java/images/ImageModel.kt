/*
 * An image known by its address; two models with the same url are equal.
 */
package images

data class ImageModel(val url: String)
