// Stand-in for the image loading library (com.yandex.images): loads an image from an http(s) URL, a
// file or a content URI on a background thread, decodes it no larger than the requested size, applies
// the scale mode and transformation, keeps it in a memory cache and delivers it on the main thread to
// an image view or a callback.
package com.yandex.images

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import com.yandex.images.utils.ScaleMode
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

enum class ImageError { Unknown, NotFound, Network, Decode }

data class CachedBitmap(val bitmap: Bitmap?, val bytes: ByteArray?, val uri: Uri?, val from: ImageManager.From)

data class CachedImage(val uri: Uri?, val from: ImageManager.From)

abstract class ImageDownloadCallback {
    open fun onImageLoaded(cachedBitmap: CachedBitmap) {}
    open fun onFail(error: ImageError) {}
}

fun interface ImageTransformation {
    fun transform(bitmap: Bitmap): Bitmap
}

object ImageViews {
    /** Shows the bitmap; a fade-in is not drawn by the stand-in. */
    @JvmStatic fun setImage(imageView: ImageView, bitmap: Bitmap?, animate: Boolean, from: ImageManager.From?) =
        imageView.setImageBitmap(bitmap)
}

class ImageManager(context: Context) {
    enum class From { MEMORY, DISK, NETWORK }

    internal val context = context.applicationContext ?: context
    internal val cache = LruCache<String, Bitmap>(64)
    internal val main = Handler(Looper.getMainLooper())
    internal val executor = Executors.newFixedThreadPool(2)

    fun load(url: String) = ImageCreator(this, url)

    fun load(uri: Uri) = ImageCreator(this, uri.toString())
}

class ImageCreator internal constructor(private val manager: ImageManager, private val url: String) {
    private var width = 0
    private var height = 0
    private var scaleMode = ScaleMode.FIT_CENTER
    private var placeholder = 0
    private var transformation: ImageTransformation? = null
    private var task: Future<*>? = null

    fun width(width: Int) = apply { this.width = width }
    fun height(height: Int) = apply { this.height = height }
    fun scaleMode(mode: ScaleMode) = apply { scaleMode = mode }
    fun placeholder(resId: Int) = apply { placeholder = resId }
    fun transform(transformation: ImageTransformation) = apply { this.transformation = transformation }

    fun into(imageView: ImageView) = into(imageView, null)

    fun into(imageView: ImageView, callback: ImageDownloadCallback?) {
        if (placeholder != 0) imageView.setImageResource(placeholder)
        imageView.scaleType = scaleMode.scaleType
        start(object : ImageDownloadCallback() {
            override fun onImageLoaded(cachedBitmap: CachedBitmap) {
                imageView.setImageBitmap(cachedBitmap.bitmap)
                callback?.onImageLoaded(cachedBitmap)
            }

            override fun onFail(error: ImageError) { callback?.onFail(error) }
        })
    }

    fun into(callback: ImageDownloadCallback) = start(callback)

    /** The image, or null when it cannot be loaded. */
    suspend fun await(): CachedBitmap? = suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation { cancel() }
        start(object : ImageDownloadCallback() {
            override fun onImageLoaded(cachedBitmap: CachedBitmap) = continuation.resume(cachedBitmap)
            override fun onFail(error: ImageError) = continuation.resume(null)
        })
    }

    fun cancel() { task?.cancel(true) }

    private fun key() = "$url|$width|$height|$scaleMode|${transformation?.javaClass?.name}"

    private fun start(callback: ImageDownloadCallback) {
        manager.cache.get(key())?.let { return callback.onImageLoaded(CachedBitmap(it, null, Uri.parse(url), ImageManager.From.MEMORY)) }
        task = manager.executor.submit {
            val result = runCatching { decode() }
            manager.main.post {
                result.fold(
                    { (bitmap, from) -> manager.cache.put(key(), bitmap); callback.onImageLoaded(CachedBitmap(bitmap, null, Uri.parse(url), from)) },
                    { callback.onFail(if (it is java.io.FileNotFoundException) ImageError.NotFound else if (it is java.io.IOException) ImageError.Network else ImageError.Decode) },
                )
            }
        }
    }

    private fun decode(): Pair<Bitmap, ImageManager.From> {
        val uri = Uri.parse(url)
        val remote = uri.scheme == "http" || uri.scheme == "https"
        val bytes = if (remote) URL(url).openStream().use { it.readBytes() }
        else (if (uri.scheme == null) java.io.File(url).inputStream() else manager.context.contentResolver.openInputStream(uri)
            ?: throw java.io.FileNotFoundException(url)).use { it.readBytes() }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        while ((width > 0 && bounds.outWidth / (sample * 2) >= width) && (height <= 0 || bounds.outHeight / (sample * 2) >= height)) sample *= 2
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("Not an image: $url")
        val scaled = scaleMode.apply(decoded, width, height)
        return (transformation?.transform(scaled) ?: scaled) to if (remote) ImageManager.From.NETWORK else ImageManager.From.DISK
    }
}
