package com.norvino.smartboxbeneficiary.system.utilities

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import com.norvino.smartboxbeneficiary.R

/**
 * Plays the welcome video muted and looping on a TextureView. Playback starts once the view's
 * surface exists and stops for good when that surface goes away or destroy is called.
 */
class VideoManager {

    private var textureView: TextureView? = null
    private var mediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null

    fun createAndPlay(textureView: TextureView) {
        this.textureView = textureView
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                start(surface)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                release()
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }
        textureView.surfaceTexture?.let { start(it) }
    }

    fun play() {
        mediaPlayer?.takeIf { !it.isPlaying }?.start()
    }

    fun pause() {
        mediaPlayer?.takeIf { it.isPlaying }?.pause()
    }

    fun destroy() {
        release()
        textureView?.surfaceTextureListener = null
        textureView = null
    }

    private fun start(surfaceTexture: SurfaceTexture) {
        release()
        val context = textureView?.context ?: return
        // When create returns null because the video can't be opened, the view stays empty.
        mediaPlayer = MediaPlayer.create(context, R.raw.welcome_video)?.apply {
            setSurface(Surface(surfaceTexture).also { surface = it })
            isLooping = true
            setVolume(0f, 0f)
            start()
        }
    }

    private fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
        surface?.release()
        surface = null
    }
}
