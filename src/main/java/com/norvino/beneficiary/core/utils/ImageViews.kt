package com.norvino.beneficiary.core.utils

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.norvino.smartboxbeneficiary.R

/** Rounds the view's corners by [radius] pixels. */
fun View.setCornerRadius(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
    clipToOutline = true
}

/** What an image view shows while its image loads, or if it does not. */
fun imagePlaceholder(view: ImageView): Int = R.drawable.ic_box_placeholder

/** Loads images at the size that their view has. */
object ImageTargetFactory {
    fun create(view: ImageView): RequestOptions =
        RequestOptions().placeholder(imagePlaceholder(view)).let { if (view.width > 0 && view.height > 0) it.override(view.width, view.height) else it }
}

/** Options that size a banner image to its view's width. */
fun ImageView.bindBannerImageSize(): RequestOptions = ImageTargetFactory.create(this).centerCrop()
