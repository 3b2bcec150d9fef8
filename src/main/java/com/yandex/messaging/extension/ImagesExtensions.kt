/*
 * Turns the callback-based ImageLoader into coroutine calls that put images into an ImageView.
 * loadInto waits on a load listener for a bitmap result. loadIntoAnimated first resolves a cached
 * file URI on the IO dispatcher, then builds the drawable itself: with ImageDecoder on API 28 and
 * up, or with PrecachingGifWrapper on older versions. When a GIF is too large, is sampled too
 * heavily or fails to decode, the caller's bad-GIF action runs.
 */
package com.yandex.messaging.extension

import android.annotation.TargetApi
import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.widget.ImageView
import com.yandex.images.CachedImage
import com.yandex.images.ImageError
import com.yandex.messaging.internal.gif.GifDrawable
import com.yandex.messaging.internal.gif.PrecachingGifWrapper
import com.yandex.messaging.internal.net.ApiResponse
import imageloader.ImageLoader
import gifparser.GifHeaderParser
import imagecallbacks.BadGifListener
import imagecallbacks.UriCallback
import imagelistener.ImageLoadListener
import logging.ErrorLogger
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

typealias OnBadGifAction = () -> Unit

/**
 * Returns null when the URI has no path, the file is missing, the header check fails or decoding
 * throws; in the last two cases onBadGifAction runs first.
 */
fun decodeGifDrawable(uri: Uri?, onBadGifAction: OnBadGifAction): Drawable? {
    uri?.path?.let { uriString ->
        val file = File(uriString)
        if (file.exists()) {
            val headerParser = GifHeaderParser()
            // The whole file is read into memory only to parse the header. A 4096x4096 frame is
            // exactly 16777216 pixels and passes; 4097x4096 is rejected.
            val header = headerParser.parseHeader(ByteBuffer.wrap(file.readBytes()))
            // Reject GIFs whose frame has too many pixels to decode
            if (header.width * header.height > 16777216) onBadGifAction()
            else {
                try {
                    // Each side of the target size is capped at 4096 on its own, so a 5000x300
                    // image decodes at 4096x300.
                    ImageDecoder.createSource(file).let { source ->
                        return ImageDecoder.decodeDrawable(source) { decoder, info, _ ->
                            decoder.setTargetSize(Math.min(info.size.width, 4096), Math.min(info.size.height, 4096))
                            // BadGifListener is given onBadGifAction and is used when the decoder
                            // reports an incomplete image.
                            decoder.onPartialImageListener = BadGifListener(onBadGifAction)
                        }
                    }
                } catch (e: ImageDecoder.DecodeException) {
                    onBadGifAction()
                } catch (e: IOException) {
                    onBadGifAction()
                } catch (e: OutOfMemoryError) {
                    onBadGifAction()
                } catch (e: IllegalStateException) {
                    onBadGifAction()
                } catch (e: Throwable) {
                    // Only throwables outside the listed types are also sent to ErrorLogger.
                    onBadGifAction()
                    ErrorLogger.report()
                }
            }
        }
    }
    return null
}

/**
 * Main.immediate starts the load right away when the caller is already on the main thread. The
 * coroutine stays suspended until LoadResultCallback resumes it.
 */
fun ImageLoader.loadInto(
    target: ImageView,
    onErrorAction: (ImageError) -> Unit,
    onNoCacheAction: () -> Unit,
    onSuccessAction: (Uri?) -> Unit
): Job = CoroutineScope(Dispatchers.Main.immediate).launch {
    val result =
        suspendCancellableCoroutine<ApiResponse<CachedImage, ImageError>> { continuation ->
            continuation.invokeOnCancellation {
                cancel()
            }
            val loadListener = LoadResultCallback(continuation)
            val loadResult = load(target, loadListener)
            // A null from load triggers onNoCacheAction, but the coroutine keeps waiting for the
            // listener's result.
            loadResult ?: onNoCacheAction()
        }
    result.value?.let { cachedImage -> onSuccessAction(cachedImage.uri) }
    result.error?.let { imageError -> onErrorAction(imageError) }
}

fun ImageLoader.loadIntoAnimated(
    target: ImageView,
    maxGifMemorySize: Long,
    badGifRatio: Int,
    stubImageJob: Job?,
    ioDispatcher: CoroutineDispatcher,
    onErrorAction: (ImageError) -> Unit,
    onNoCacheAction: () -> Unit,
    onBadGifAction: OnBadGifAction,
    onSuccessAction: (Uri?) -> Unit
): Job = CoroutineScope(Dispatchers.Main).launch {
    val result = withContext(ioDispatcher) {
        suspendLoadUri(onNoCacheAction)
    }
    cancel()
    val uri = result.value
    val errorImage = result.error
    if (errorImage != null) {
        onErrorAction(errorImage)
    } else {
        val loadedDrawable = withContext(ioDispatcher) {
            // ImageDecoder exists only from API 28. Older versions first wait for stubImageJob, if
            // there is one, and then precache the GIF.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                decodeGifDrawable(uri, onBadGifAction)
            } else {
                stubImageJob?.join()
                val context = target.context.applicationContext
                val gif = PrecachingGifWrapper.readFromUriAsync(
                    context,
                    uri,
                    CoroutineScope(Dispatchers.Default),
                    maxGifMemorySize
                ).await()?.takeIf { it.isPrecacheable }
                    ?.takeUnless {
                        // For example, with badGifRatio 4 a sampleSize of 8 rejects the GIF and
                        // fires onBadGifAction, while a sampleSize of 4 passes.
                        val isBadGif = it.sampleSize > badGifRatio
                        if (isBadGif) onBadGifAction()
                        isBadGif
                    }
                gif?.let {
                    GifDrawable(target.context, gif, target.drawable, target)
                }
            }
        }

        if (loadedDrawable != null) {
            target.setImageDrawable(loadedDrawable)
            onSuccessAction(uri)
        } else {
            // A null drawable, including a rejected bad GIF, is reported as ImageError.Unknown, so
            // the bad-GIF action and onErrorAction can both run.
            onErrorAction(ImageError.Unknown)
        }
    }
}

/**
 * Returns a File only when the resolved URI's path exists on disk.
 */
suspend fun ImageLoader.suspendLoadFile(): File? = withContext(Dispatchers.IO) {
    val result = suspendLoadUri()
    result.value?.path
}?.let { path ->
    val file = File(path)
    if (file.exists()) file else null
}

/**
 * When loadUri returns at once a URI whose file exists, that URI is returned without waiting for
 * the callback. Otherwise onNoCacheAction runs and the result comes from UriCallback completing
 * the deferred.
 */
@TargetApi(28)
suspend fun ImageLoader.suspendLoadUri(onNoCacheAction: () -> Unit = {}): ApiResponse<Uri, ImageError> {
    val response = CompletableDeferred<ApiResponse<Uri, ImageError>>()
    val uri = loadUri(UriCallback(response))
    if (uri?.path?.let { File(it).exists() } == true) return ApiResponse.Success(uri)
    else onNoCacheAction()
    return response.await()
}

/**
 * Resumes only while the continuation is active, so a result that arrives after cancellation or
 * after an earlier resume is dropped.
 */
private class LoadResultCallback(private val cont: CancellableContinuation<ApiResponse<CachedImage, ImageError>>) : ImageLoadListener() {
    override fun onError(error: ImageError) {
        if (cont.isActive) {
            cont.resume(ApiResponse.Error(error))
        }
    }

    override fun onSuccess(cachedBitmap: CachedImage) {
        if (cont.isActive) {
            cont.resume(ApiResponse.Success(cachedBitmap))
        }
    }
}
