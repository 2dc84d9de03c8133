/*
 * Preloads a box's thumbnail image through Glide as a Completable source. It records a successful
 * load in the global store. The Completable always completes and never errors: on a load failure,
 * when there is no main image, or when no request is built. A failed image therefore never breaks
 * the chain it is part of.
 */
package com.norvino.smartboxbeneficiary.state.actions

import android.content.Context
import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.state.states.ItemImage
import com.norvino.smartboxbeneficiary.system.utilities.GlideUtils

import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

/**
 * Each subscription starts a fresh preload for the same box.
 */
class BoxMainImagePreloader(private val box: Box, private val context: Context) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        // No main image means no load is started, so the emitter completes at once.
        box.mainImage?.let {
            // If loadImage returns null, this block yields null, so the elvis branch below still
            // completes the emitter.
            GlideUtils.loadImage(context, it.getFullUrl(ItemImage.ImageSize.BOX_THUMBNAIL))?.apply {

                listener(object : RequestListener<Drawable> {
                    // A failed load still completes rather than signalling an error.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        emitter.onComplete()
                        // Returning false leaves Glide to handle the failure in its usual way.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // The store is told about the box id only when the image really loaded,
                        // before completion is signalled.
                        mainStore.dispatch(BoxesActions.BoxMainImagePreloaded(box.id))
                        emitter.onComplete()

                        return false
                    }
                })?.preload()
            }
        } ?: emitter.onComplete()
    }
}
