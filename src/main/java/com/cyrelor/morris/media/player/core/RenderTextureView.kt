/*
 * A TextureView that keeps its SurfaceTexture across detach and reattach and passes a Surface
 * wrapping that texture to a registered callback. On detach the current texture is stored, and on
 * attach it is set back. onSurfaceTextureDestroyed returns false, so the view leaves the texture
 * to be freed through release. Register the callback before the texture becomes available, because
 * it is only invoked from onSurfaceTextureAvailable.
 */
package com.cyrelor.morris.media.player.core

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import kotlin.math.roundToInt

class RenderTextureView(context: Context, attrs: AttributeSet?) : TextureView(context, attrs),
    TextureView.SurfaceTextureListener {
    private var innerSurfaceTexture: SurfaceTexture? = null
    private var innerSurface: Surface? = null
    private var surfaceChangeCallback: ((Surface) -> Unit)? = null

    init {
        surfaceTextureListener = this
    }

    /**
     * Fits the video inside the container and keeps its aspect ratio: a 2000x1000 video has ratio
     * 2, which is greater than a 1000x1000 container's ratio of 1, so the result is 1000x500.
     */
    fun generateRenderViewSize(videoSize: Size, containerSize: Size): Size {
        return if (videoSize.ratio > containerSize.ratio) {
            Size(
                containerSize.width,
                (containerSize.width / videoSize.ratio).roundToInt()
            )
        } else {
            Size(
                (containerSize.height * videoSize.ratio).roundToInt(),
                containerSize.height
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        innerSurfaceTexture?.apply { setSurfaceTexture(this) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        surfaceTexture?.apply { innerSurfaceTexture = this }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Releases whatever texture and Surface are currently held before wrapping the new
        // texture.
        this.release()
        innerSurface = Surface(surface)
        innerSurfaceTexture = surface
        surfaceChangeCallback?.also { callback ->
            innerSurface?.also { callback.invoke(it) }
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    fun release() {
        innerSurfaceTexture?.release()
        innerSurface?.release()
    }
    fun setSurfaceChangeCallback(callback: (Surface) -> Unit) {
        surfaceChangeCallback = callback
    }
}
