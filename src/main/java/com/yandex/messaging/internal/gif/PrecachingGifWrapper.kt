/*
 * Reads a GIF file into memory, parses its header and sets up a GifDecoder, then decodes every
 * frame once into bitmaps linked into a ring and plays that ring back as a Flow. readFromUriAsync
 * builds the wrapper inside the given scope. Each collection of frameFlow cancels any earlier
 * precache job, waits for enough free system memory, and decodes all frames under the decoder's
 * lock. It then emits the frames in an endless loop, pausing for each frame's delay. frameFlow and
 * reset share firstFrame, firstBitmap, precacheJob and decoder.framePointer, and both recycle the
 * previous ring on a background coroutine before dropping it.
 */
package com.yandex.messaging.internal.gif

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import errors.ErrorLogger
import gif.GifWrapper
import gifdecoder.GifDecoder
import gifdecoder.GifHeader
import gifdecoder.GifHeaderParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.CallPermissionUtils
import memory.MemoryUtils
import scheduling.delay
import time.TimeUtils
import time.ms
import java.io.File
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.max

class PrecachingGifWrapper(
    private val context: Context,
    file: File,
    private val precachingScope: CoroutineScope,
    maxGifMemorySize: Long
) : GifWrapper {

    private val header: GifHeader
    private val pixelCount: Int
    override val sampleSize: Int
    private val decoder: GifDecoder

    init {
        // The whole file is read at once, and the decoder later gets a read-only view of this same
        // buffer, so header parsing does not move the position the decoder reads from.
        val byteBuffer = ByteBuffer.wrap(file.readBytes())
        header = GifHeaderParser().parseHeader(byteBuffer)
        // The product is computed as a Long and clamped to Int.MAX_VALUE so huge dimensions cannot
        // overflow before the size limit checks.
        pixelCount = header.run { (width.toLong() * height).coerceAtMost(Int.MAX_VALUE.toLong()).toInt() }
        // The exposed value is the raw ratio, while the decoder below uses its highest power of
        // two: a ratio of 3 gives a decoder sample size of 2.
        sampleSize = calculateSampleSize(header, maxGifMemorySize)
        decoder = GifDecoder(header).apply {
            // Decoding data is only set up for GIFs up to 3840x2160 pixels
            if (pixelCount <= 3840 * 2160) {
                val sampleSize = calculateSampleSize(header, maxGifMemorySize)
                // This is the same lock that frameFlow holds while decoding each frame.
                synchronized(this) {
                    if (sampleSize <= 0) {
                        throw IllegalArgumentException("Sample size must be >=0, not: $sampleSize")
                    }
                    // For a 500x400 GIF with a ratio of 3, this gives 2, so the decoder scales it
                    // down to 250x200.
                    val highestOneBit = Integer.highestOneBit(sampleSize)
                    status = 0
                    framePointer = -1
                    rawData = byteBuffer.asReadOnlyBuffer()
                    (rawData as Buffer).position(0)
                    rawData.order(ByteOrder.LITTLE_ENDIAN)
                    savePrevious = false
                    // A single frame with dispose equal to 3 is enough to make the decoder keep
                    // the previous canvas, so the search stops at the first one.
                    for (frame in this.header.frames) {
                        if (frame.dispose == 3) {
                            savePrevious = true
                            break
                        }
                    }
                    this.sampleSize = highestOneBit
                    downsampledWidth = this.header.width / highestOneBit
                    downsampledHeight = this.header.height / highestOneBit
                    // mainPixels holds full-resolution colour indices, while mainScratch is sized
                    // only for the downsampled output.
                    mainPixels = ByteArray(this.header.width * this.header.height)
                    mainScratch = IntArray(downsampledWidth * downsampledHeight)
                }
            }
            // This is set even when the size check above skipped configuration.
            bitmapConfig = Bitmap.Config.ARGB_8888
        }
    }

    override val isPrecacheable: Boolean
        get() = when (decoder.status) {
            0 -> true
            1, 2 -> false
            3 -> true
            else -> false.also { ErrorLogger.fail() }
        } && header.frameCount > 0 && pixelCount <= 3840 * 2160

    override val width get() = header.width

    override val height get() = header.height

    private var firstFrame: FrameData? = null

    private var firstBitmap: Bitmap? = null

    override val bitmap: Bitmap? get() = firstBitmap

    /**
     * Hardware bitmaps are only used from Android O (API 26) on.
     */
    private val hardwareSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    private var hardwareEnabled = hardwareSupported

    private fun getBitmapConfig() =
        if (hardwareEnabled) Bitmap.Config.HARDWARE else Bitmap.Config.ARGB_8888

    override fun setUseHardware(useHardware: Boolean) {
        // On older devices, requests to use hardware are ignored and ARGB_8888 stays in use.
        hardwareEnabled = if (hardwareSupported) useHardware else false
    }

    private var precacheJob: Job? = null

    /**
     * The estimate is width*height*frameCount, compared against the budget: 500x400x50 =
     * 10,000,000 against 4,000,000 gives 10,000,000/4,000,000 + 1 = 3; within budget the result is
     * 1.
     */
    fun calculateSampleSize(gifHeader: GifHeader, maxGifMemorySize: Long): Int {
        if (maxGifMemorySize <= 0) {
            ErrorLogger.fail()
            return 10
        }
        val estimatedGifSize = gifHeader.width.toLong() * gifHeader.height * gifHeader.frameCount
        if (CallPermissionUtils.isEnabled()) {
            CallPermissionUtils.debug("GIF", "estimatedGifSize = $estimatedGifSize")
        }
        if (estimatedGifSize <= maxGifMemorySize) return 1
        // The result is clamped to Int range, and max keeps it at least 1.
        return max(1, (estimatedGifSize / maxGifMemorySize + 1).coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
    }

    private suspend fun awaitAvailableMemory() {
        // The estimate uses the downsampled size scaled by 1.2, so it depends on the decoder
        // having been configured in init.
        val totalBytes =
            (decoder.downsampledWidth.toLong() * decoder.downsampledHeight * decoder.header.frameCount * 1.2).toLong()

        if (CallPermissionUtils.isEnabled()) {
            CallPermissionUtils.debug("GIF", "<$this> Waiting for available memory required: $totalBytes")
        }
        // Polls every 200 ms until the system is not in a low-memory state and the memory left
        // above the threshold covers the estimate; it also returns when the coroutine is
        // cancelled.
        while (coroutineContext.isActive) {
            val availMem = MemoryUtils.memoryInfo
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(availMem)
            // Keep 128 KiB above the system low-memory threshold
            if (availMem.lowMemory || availMem.availMem - availMem.threshold - 131072 < totalBytes) {
                delay(200.ms)
            } else break
        }
    }

    override val frameFlow: Flow<Bitmap?>
        get() = flow {
            // The previous job is cancelled and awaited first, so two jobs never decode into the
            // same decoder and frame ring at once.
            precacheJob?.cancelAndJoin()
            // Decoding runs in precachingScope rather than in the collector's context; the
            // collector only waits for it.
            val job = precachingScope.launch {
                // The old ring is handed off for recycling, and the pointer is set to -1 so that
                // the first increment selects frame 0.
                firstFrame?.recycleBitmaps()
                firstFrame = null
                firstBitmap = null
                decoder.framePointer = -1
                awaitAvailableMemory()
                if (CallPermissionUtils.isEnabled()) {
                    CallPermissionUtils.debug("GIF", "<$this@PrecachingGifWrapper> Precaching ${header.frameCount} frames...")
                }
                var prevFrame: FrameData? = null
                for (i in 0 until header.frameCount) {
                    val bitmap = decoder.run {
                        // Starting from -1, the pointer equals i on each pass, and the modulo
                        // keeps it within the frame count.
                        framePointer = (framePointer + 1) % header.frameCount
                        val frameBitmap = synchronized(this) {
                            if (header.frameCount <= 0 || framePointer < 0) {
                                CallPermissionUtils.debug(
                                    "d",
                                    "Unable to decode frame, frameCount=${header.frameCount}, framePointer=$framePointer"
                                )
                                status = 1
                            }
                            if (status == 1 || status == 2) {
                                CallPermissionUtils.debug("d", "Unable to decode frame, status=$status")
                                null
                            } else {
                                status = 0
                                // The 255-byte block buffer is allocated lazily, on the first
                                // decoded frame.
                                if (block == null) {
                                    block = ByteArray(255)
                                }
                                val gifFrame = header.frames[framePointer]
                                val previousIndex = framePointer - 1
                                val previousGifFrame = if (previousIndex >= 0) header.frames[previousIndex] else null
                                val colorTable = gifFrame.lct ?: header.gct
                                act = colorTable
                                if (colorTable == null) {
                                    CallPermissionUtils.debug("d", "No valid color table found for frame #$framePointer")
                                    status = 1
                                    null
                                } else {
                                    if (gifFrame.transparency) {
                                        // The colour table is copied into pct before the
                                        // transparent entry is zeroed, so the shared table itself
                                        // stays untouched.
                                        System.arraycopy(colorTable, 0, pct, 0, colorTable.size)
                                        act = pct
                                        if (gifFrame.transIndex in pct.indices) {
                                            pct[gifFrame.transIndex] = 0
                                        }
                                        if (gifFrame.dispose == 2 && framePointer == 0) {
                                            isFirstFrameTransparent = true
                                        }
                                    }
                                    setPixels(gifFrame, previousGifFrame)
                                }
                            }
                        }
                        // Each frame gets its own immutable copy in the currently chosen config,
                        // so the ring keeps one bitmap per frame.
                        frameBitmap?.copy(getBitmapConfig(), false)
                    }
                    val frameDelay = decoder.run {
                        // The delay is 0 when there are no frames or the pointer is negative, -1
                        // when the pointer is out of range, and otherwise the frame's own delay.
                        if (header.frameCount > 0 && framePointer >= 0) {
                            if (framePointer >= 0 && framePointer < header.frameCount) {
                                header.frames[framePointer].delay
                            } else -1
                        } else 0
                    }
                    val currentFrame = FrameData(
                        bitmap,
                        frameDelay.ms
                    )
                    if (CallPermissionUtils.isEnabled()) {
                        CallPermissionUtils.verbose("GIF", "<$this@PrecachingGifWrapper> Precached frame with size ${bitmap?.byteCount} bytes")
                    }
                    // Each new frame is appended to the tail, and the first frame decoded is
                    // remembered as the head and as the preview bitmap.
                    prevFrame?.nextFrame = currentFrame
                    prevFrame = currentFrame
                    if (firstFrame == null) {
                        firstFrame = currentFrame
                        firstBitmap = bitmap
                    }
                    // After a cancellation the ring is left open, so playback of a partial list
                    // ends with "Cache is inconsistent" when it reaches the tail.
                    if (!isActive) return@launch
                }
                // Joining the tail back to the head is what lets playback loop forever.
                prevFrame?.nextFrame = firstFrame
            }
            precacheJob = job
            job.join()

            // When no frame was decoded, the flow ends with a CancellationException instead of
            // emitting.
            var currentFrame = firstFrame
                ?: throw CancellationException("Cache is not ready")
            while (true) {
                // The loop runs until the collector is cancelled, and each frame is shown for its
                // own delay.
                if (!coroutineContext.isActive) return@flow

                emit(currentFrame.bitmap)
                delay(currentFrame.delay)

                currentFrame = currentFrame.nextFrame
                    ?: throw CancellationException("Cache is inconsistent")
            }
        }

    /**
     * Walks the ring from this frame, recycling and unlinking each node; because every link is
     * cleared as it goes, the walk stops on reaching a cleared link or the end of an open list,
     * instead of circling forever. It runs on Dispatchers.Default, so the caller is not blocked.
     */
    private fun FrameData.recycleBitmaps() {
        GlobalScope.launch(Dispatchers.Default) {
            var frame: FrameData? = this@recycleBitmaps
            if (CallPermissionUtils.isEnabled()) {
                CallPermissionUtils.debug("GIF", "<$this@PrecachingGifWrapper> Recycling ${header.frameCount} frames")
            }
            while (true) {
                frame?.bitmap?.recycle()
                val nextFrame = frame?.nextFrame
                frame?.nextFrame = null
                frame = nextFrame
                if (frame == null) break
            }
        }
    }

    /**
     * The job is cancelled without waiting for it, unlike the cancelAndJoin that frameFlow uses.
     */
    override fun reset() {
        decoder.framePointer = -1
        precacheJob?.cancel()
        precacheJob = null
        firstFrame?.recycleBitmaps()
        firstFrame = null
        firstBitmap = null
    }

    /**
     * A node of the frame ring: the bitmap, how long it stays on screen, and a link to the next
     * node.
     */
    private data class FrameData(
        val bitmap: Bitmap?,
        val delay: TimeUtils,
        var nextFrame: FrameData? = null
    )


    companion object {
            /**
             * Produces null for a non-positive budget, a null or missing path, an unreadable,
             * empty or oversized file, or any Exception thrown while the wrapper is being built.
             */
            fun readFromUriAsync(
            context: Context,
            uri: Uri?,
            precachingScope: CoroutineScope,
            maxGifMemorySize: Long
        ): Deferred<GifWrapper?> {
            return precachingScope.async {
                if (maxGifMemorySize <= 0) return@async null
                val file = uri?.path?.let { path ->
                    File(path).takeIf { it.exists() && it.canRead() && it.length() in 1L..0x8000000L }
                } ?: return@async null
                return@async try {
                    PrecachingGifWrapper(
                        context,
                        file,
                        precachingScope,
                        maxGifMemorySize
                    )
                } catch (e: Exception) {
                    null
                }
            }
        }
    }
}
