/*
 * Wraps Glide requests for ImageViews. The three load overloads only build RequestOptions and hand
 * them to loadImage, which makes the request. Those options are either empty or use one
 * placeholder as the error image too. loadWithCallback makes the same request but reports success
 * or failure through a Glide listener.
 */
package com.norvino.beneficiary.core.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Loads an image from its URL into a view with Glide; a placeholder shows until it arrives and
 * stays when it fails. A missing view or URL loads nothing.
 */
object ImageLoader {

    fun load(url: String?, view: ImageView?) = loadImage(url, view, RequestOptions())

    fun load(url: String?, view: ImageView?, @DrawableRes placeholder: Int) =
        loadImage(url, view, RequestOptions().placeholder(placeholder).error(placeholder))

    fun load(url: String?, view: ImageView?, placeholder: Drawable?) =
        loadImage(url, view, RequestOptions().placeholder(placeholder).error(placeholder))

    fun loadImage(url: String?, view: ImageView?, options: RequestOptions) {
        // A null view, or a null or blank URL, returns before Glide is called, so the view keeps
        // what it showed.
        if (view == null || url.isNullOrBlank()) return
        Glide.with(view).load(url).apply(options).into(view)
    }

    /** As [loadImage]; [callback] is told whether the image loaded. */
    fun loadWithCallback(
        url: String?,
        view: ImageView,
        options: RequestOptions = RequestOptions(),
        callback: (Boolean) -> Unit
    ) {
        // A blank URL reports failure at once, without making a request.
        if (url.isNullOrBlank()) return callback(false)
        Glide.with(view).load(url).apply(options).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean
            ): Boolean {
                callback(false)
                // Returning false lets Glide carry on with its usual handling, so an error
                // drawable set in the options still shows.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                callback(true)
                // Returning false lets Glide put the loaded image into the view itself.
                return false
            }
        }).into(view)
    }
}
