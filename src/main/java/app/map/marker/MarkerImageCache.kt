/*
 * Keeps marker bitmaps in three LruCaches, each limited by entry count, so repeated pins reuse one
 * bitmap instead of being drawn again. Price and label bitmaps are keyed by their label text and
 * drawn on a miss by the IconGenerator the caller passes. Drawable bitmaps are keyed by resource
 * id.
 */
package app.map.marker

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.util.LruCache
import androidx.core.graphics.drawable.toBitmap
import com.google.maps.android.ui.IconGenerator

class MarkerImageCache(private val context: Context) {
    
    /**
     * Holds one entry, so switching between two drawable ids reloads and rebuilds the bitmap each
     * time.
     */
    private val drawableCache = LruCache<Int, Bitmap>(1)
    private val priceBitmapCache = LruCache<String, Bitmap>(10)
    private val labelBitmapCache = LruCache<String, Bitmap>(50)

    private fun getOrCreateBitmap(
        cache: LruCache<String, Bitmap>,
        price: String,
        iconGenerator: IconGenerator
    ): Bitmap? {
        // The key is the Base64 form of the label's bytes, so equal labels map to the same entry.
        val key = Base64.encodeToString(price.toByteArray(), Base64.DEFAULT)

        // The generator is used only on a miss. On a hit, the generator passed in is ignored and
        // the earlier bitmap is returned.
        if (cache[key] == null) {
            cache.put(key, iconGenerator.makeIcon(price))
        }

        return cache[key]
    }

    fun getPriceBitmap(iconGenerator: IconGenerator, price: String): Bitmap? {
        return getOrCreateBitmap(priceBitmapCache, price, iconGenerator)
    }


    /**
     * Returns a Bitmap for the given drawable resource id.
     *
     * @param drawable resource id
     * @return nullable Bitmap
     */
    fun getDrawableBitmap(drawable: Int): Bitmap? {
        if (drawableCache[drawable] == null) {
            val drawableResource = context.getDrawable(drawable)
            if (drawableResource != null) {
                // toBitmap with no size arguments renders at the drawable's intrinsic width and
                // height.
                val bitmap = drawableResource.toBitmap()
                if (bitmap != null) drawableCache.put(drawable, bitmap)
            }
        }

        return drawableCache.get(drawable)
    }

    fun getLabelBitmap(iconGenerator: IconGenerator, price: String): Bitmap? {
        return getOrCreateBitmap(labelBitmapCache, price, iconGenerator)
    }

    companion object
}
