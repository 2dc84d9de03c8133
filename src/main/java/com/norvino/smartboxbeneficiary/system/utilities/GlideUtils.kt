package com.norvino.smartboxbeneficiary.system.utilities

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions

object GlideUtils {

    /**
     * Loads [url] into [imageView], applying [requestOptions] if given
     */
    fun loadImage(url: String?, imageView: ImageView, requestOptions: RequestOptions? = null) {
        // A null url gives no request, so the view is left as it is.
        loadImage(imageView.context, url, null, requestOptions)?.into(imageView)
    }

    /**
     * Loads the drawable [id] into [imageView], applying [requestOptions] if given
     */
    fun loadImage(@DrawableRes id: Int, imageView: ImageView, requestOptions: RequestOptions? = null) {
        loadImage(imageView.context, null, id, requestOptions)?.into(imageView)
    }

    /**
     * Builds a request for [url], or for [id] when [url] is null, applying [requestOptions] if given.
     * Returns null when neither [url] nor [id] is set.
     */
    fun loadImage(context: Context, url: String? = null, @DrawableRes id: Int? = null, requestOptions: RequestOptions? = null): RequestBuilder<Drawable>? {
        // Glide is bound to the application context, so the request does not follow the caller's
        // lifecycle.
        val glide = Glide.with(context.applicationContext)

        // url takes priority over id when both are given; with neither set the result is null.
        val builder: RequestBuilder<Drawable>? = when {
            url != null -> glide.load(url)
            id != null -> glide.load(id)
            else -> null
        }

        requestOptions?.let {
            builder?.apply(it)
        }

        return builder
    }
}
