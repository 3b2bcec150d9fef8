/*
 * Connects Glide to the Plus SDK's icon loader. load wraps a Glide request for the URL, and the
 * wrapper either draws into an ImageView or suspends until the drawable is ready. requestManager
 * has to be set before load. While it is null, every load returns a shared wrapper whose into does
 * nothing and whose submit gives an empty ShapeDrawable.
 */
package ru.yandex.mobile.gasstations.utils.plus

import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.suspendCancellableCoroutine
import com.yandex.plus.home.api.IconLoader
import com.yandex.plus.home.api.IconLoadingResult

internal class PlusImageLoaderImpl : IconLoader {
    private companion object {
        val emptyRequest = GlideImageRequestWrapper(null)
    }

    var requestManager: RequestManager? = null

    override fun load(url: String): IconLoadingResult {
        val request = requestManager?.load(url)
        return request?.let { GlideImageRequestWrapper(it) } ?: emptyRequest
    }

    private class GlideImageRequestWrapper(
        private val requestBuilder: RequestBuilder<Drawable>?
    ) : IconLoadingResult {

        override fun into(target: ImageView) {
            requestBuilder?.into(target)
        }

        override suspend fun submit(): Drawable {
            val future = requestBuilder?.submit()

            val drawable: Drawable? = if (future != null) {
                coroutineScope {
                    // Cancels the Glide future when the awaiting coroutine is cancelled
                    val cancelJob = launch {
                        suspendCancellableCoroutine<Unit> {
                            it.invokeOnCancellation {
                                if (!future.isDone) {
                                    future.cancel(true)
                                }
                            }
                        }
                    }
                    // runInterruptible runs the blocking get on the current thread and turns
                    // coroutine cancellation into a thread interrupt, so get stops waiting.
                    runInterruptible {
                        future.get()
                            .also {
                                // Without this, cancelJob stays suspended forever and
                                // coroutineScope never returns.
                                cancelJob.cancel()
                            }
                    }
                }
            } else {
                null
            }
            // With no request manager set, submit still returns a drawable: an empty
            // ShapeDrawable.
            return drawable ?: ShapeDrawable()
        }
    }
}
