/*
 * Before the view leaves the window, passes its current frame to bitmapListener, if the view has a
 * frame and a listener is set.
 */
package com.yandex.eye.camera.kit

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.TextureView

internal class ResumableTextureView(context: Context, attrs: AttributeSet?) : TextureView(context, attrs) {
    var bitmapListener: ((Bitmap) -> Unit)? = null

    override fun onDetachedFromWindow() {
        // This runs before the superclass detach, while the view can still return its content.
        bitmap?.let { bitmapListener?.invoke(it) }
        super.onDetachedFromWindow()
    }
}
