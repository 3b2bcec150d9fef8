/*
 * Rebuilds the spoiler particle image as an alpha-only square bitmap and installs it as a
 * repeating shader on the paint. The buffer bitmap persists across calls and is erased rather than
 * reallocated. The particles are drawn in the caller's context, and only the state swap runs on
 * the main dispatcher.
 */
package com.yandex.bank.core.design.spoiler

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Shader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import spoiler.SpoilerEffectBitmapFactory

// Renders the particles off-screen, then swaps the result into the paint shader on the main thread.
internal suspend fun SpoilerEffectBitmapFactory.checkUpdateLaunchBlock(bufferBitmapFinal: Bitmap?) {
    // A bitmap passed in is reused as the shader target; otherwise a new bitmapSize square is
    // allocated.
    val shaderBitmap =
        bufferBitmapFinal ?: Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ALPHA_8)
    if (bufferBitmap == null) {
        bufferBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ALPHA_8)
    } else {
        bufferBitmap?.eraseColor(Color.TRANSPARENT)
    }

    val shaderCanvas = Canvas(shaderBitmap)
    val buffCanvas = Canvas(bufferBitmap!!)

    var i = 0
    // Draws 100 particles indexed as a 10 by 10 grid, so i=3 and j=4 draws particle 34. The
    // particles list must be non-null and hold at least 100 entries.
    while (i < 10) {
        var j = 0
        while (j < 10) {
            particles!![i * 10 + j].draw(buffCanvas)
            j++
        }
        i++
    }
    shaderBitmap.eraseColor(Color.TRANSPARENT)
    shaderCanvas.drawBitmap(bufferBitmap!!, 0f, 0f, null)
    withContext(Dispatchers.Main) {
        previousBitmap = currentBitmap
        currentBitmap = shaderBitmap
        val tileMode = Shader.TileMode.REPEAT
        paint!!.shader = BitmapShader(currentBitmap!!, tileMode, tileMode)
        // The flag is cleared last, on the main thread, so the update counts as finished only
        // after the new shader is set.
        isUpdateRunning = false
    }
}
