/*
 * Trims a video between two timestamps and re-encodes it to a file, optionally copying the audio
 * track and applying a bitmap filter. The constructor opens the source, checks the range, and
 * creates the muxer, decoder, encoder and an OpenGL effects stage on its own thread. It wires them
 * as demuxer to decoder to effects surface to encoder to muxer. run() starts the codecs, blocks
 * until the muxer reports completion or decoding fails, then reports to listener. release() tears
 * down the decoder, the effects thread and the encoder.
 */
package com.yandex.videoeditor.pipeline

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.opengl.Matrix
import android.os.Handler
import androidx.activity.j_2
import com.google.android.play.core.assetpacks.s0_2
import logging.CallPermissionUtils
import media.Demuxer
import media.EffectsApplier
import media.Muxer
import media.PipelineListener
import media.VideoEncoder
import overlays.BitmapTask
import rendering.RendererTask
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch

internal class PipelineImpl(
    source: Uri,
    private val destinationPath: String,
    preserveAudio: Boolean,
    filter: Bitmap?,
    private val startTimestamp: Long,
    private val endTimestamp: Long,
    context: Context,
) {

    private val demuxer: Demuxer = Demuxer()

    private val videoDecoder: VideoDecoder

    private val videoEncoder: VideoEncoder

    private val effectsApplier: EffectsApplier

    private val lock = java.lang.Object()
    private val muxer: Muxer

    @Volatile
    private var running: Boolean = false

    @Volatile
    private var decodingFinished = false

    @Volatile
    private var writeFailed = false

    var listener: PipelineListener? = null

    init {
        try {
            demuxer.open(context, source)
        } catch (e: IOException) {
            throw IllegalArgumentException("Cannot access reading source uri $source")
        }
        // Failures before the muxer exists release only the extractor, the one resource open so
        // far, before throwing.
        if (startTimestamp >= demuxer.duration) {
            demuxer.extractor.release()
            throw IllegalArgumentException("Provided start timestamp $startTimestamp is greater or equal then video duration ${demuxer.duration}")
        }
        // Requires start < end, which also keeps the progress divisor end - start above zero.
        if (startTimestamp >= endTimestamp) {
            demuxer.extractor.release()
            throw IllegalArgumentException("Provided start timestamp $startTimestamp is greater or equal then provided end timestamp $endTimestamp")
        }
        try {
            muxer = Muxer(destinationPath)
        } catch (e: IOException) {
            demuxer.extractor.release()
            throw IllegalArgumentException("Cannot accces destination $destinationPath for writing")
        } catch (e: IllegalArgumentException) {
            demuxer.extractor.release()
            throw IllegalArgumentException("Invalid destination $destinationPath")
        }
        val videoFormat = demuxer.videoFormat ?: run {
            // Once the muxer exists, this failure also releases it and deletes the destination
            // file.
            releaseSourceAndOutput()
            throw IllegalArgumentException("Cannot find video track in $source")
        }
        // Passthrough is set on the demuxer, on a muxer already attached to it and on the new
        // muxer. Each muxer flag is written under that muxer's own monitor, which run() also holds
        // when adding the audio track.
        if (preserveAudio) {
            demuxer.audioPassthrough = preserveAudio
            demuxer.muxer?.let { previousMuxer ->
                synchronized(previousMuxer) { previousMuxer.audioPassthrough = preserveAudio }
            }
            demuxer.muxer = muxer
            val audioPassthrough = demuxer.audioPassthrough
            synchronized(muxer) { muxer.audioPassthrough = audioPassthrough }
        }
        try {
            videoDecoder = VideoDecoder(videoFormat)
        } catch (e: IOException) {
            releaseSourceAndOutput()
            throw RuntimeException("Cannot create video decoder for mime ${videoFormat.getString(MediaFormat.KEY_MIME)}")
        }
        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.logDebug("Demuxer", "connect video decoder")
        }
        videoDecoder.reader = demuxer.reader
        val encoderConfig = try {
            s0_2(videoFormat)
        } catch (e: RuntimeException) {
            videoDecoder.release()
            throw e
        }
        try {
            videoEncoder = VideoEncoder(encoderConfig.b as MediaFormat, encoderConfig.c as String)
        } catch (e: IOException) {
            videoDecoder.release()
            throw RuntimeException("Cannot create video encoder ${encoderConfig.c}")
        }
        effectsApplier = EffectsApplier()
        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.logDebug("EffectsApplier", "connect consumer")
        }
        effectsApplier.consumer = videoEncoder
        effectsApplier.thread.start()
        effectsApplier.handler = Handler(effectsApplier.thread.looper)
        // Blocks until the latch handed to the renderer task reaches zero; initialized is checked
        // only after that.
        val latch = CountDownLatch(1)
        effectsApplier.handler.post(RendererTask(effectsApplier, videoEncoder, latch, 2))
        latch.await()
        if (!effectsApplier.initialized) {
            release()
            throw RuntimeException("Cannot initialize OpenGL renderer")
        }
        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.logDebug("VideoDecoder", "configure")
        }
        // Flags 0 configures the codec as a decoder, and passing the effects input surface sends
        // decoded frames to that surface instead of to output buffers.
        videoDecoder.codec.configure(videoFormat, effectsApplier.getInputSurface(), null, 0)
        videoDecoder.effectsApplier = effectsApplier
        effectsApplier.onFinished = VideoDecoderConnectCallback(videoDecoder)
        videoEncoder.muxer = muxer
        if (filter != null) {
            val latch1 = CountDownLatch(1)
            effectsApplier.handler.post(BitmapTask(effectsApplier, filter, latch1, 7))
            latch1.await()
        }
        // The source rotation in degrees turns the video texture transform and any overlay
        // transform about the z axis, and the same value becomes the muxer's orientation hint.
        val rotationAngle = demuxer.rotation.toFloat()
        Matrix.rotateM(effectsApplier.videoTextureRenderer.transformMatrix, 0, rotationAngle, 0.0f, 0.0f, 1.0f)
        val mixerRenderer = effectsApplier.textureOverlay
        if (mixerRenderer != null) {
            Matrix.rotateM(mixerRenderer.transformMatrix, 0, rotationAngle, 0.0f, 0.0f, 1.0f)
        }
        muxer.mediaMuxer.setOrientationHint(demuxer.rotation)
        demuxer.startTimestamp = startTimestamp
        demuxer.duration = endTimestamp
        videoDecoder.startTimestamp = startTimestamp
        // Reports whole percent of the trimmed range. With start 2,000,000, end 6,000,000 and a
        // muxed timestamp of 3,000,000, progress is 1,000,000 * 100 / 4,000,000 = 25. Timestamps
        // before start are clamped and report 0.
        muxer.onProgress = object : Function1<Long, Unit> {
            override fun invoke(timestamp: Long) {
                var adjustedTimestamp = timestamp
                if (adjustedTimestamp < startTimestamp) {
                    adjustedTimestamp = startTimestamp
                }
                listener?.onProgress((((adjustedTimestamp - startTimestamp) * 100) / (endTimestamp - startTimestamp)).toInt())
            }
        }
    }


    private fun releaseSourceAndOutput() {
        demuxer.extractor.release()
        muxer.mediaMuxer.release()
        File(destinationPath).delete()
    }

    /**
     * Order matters: the decoder is released first, then a teardown task is posted to the effects
     * thread. quitSafely lets that already-queued task run before the looper ends, and join waits
     * for the thread to exit before the encoder codec is released.
     */
    fun release() {
        videoDecoder.release()
        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.logDebug("EffectsApplier", "free")
        }
        effectsApplier.handler.post(j_2(effectsApplier, 21))
        effectsApplier.thread.looper.quitSafely()
        effectsApplier.thread.join()
        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.logDebug("VideoEncoder", "free")
        }
        videoEncoder.codec.release()
    }

    /**
     * Runs once per instance: running is set here and never cleared, so a second call throws even
     * after the first one finishes.
     */
    fun run() {
        if (running) {
            throw IllegalStateException("Pipeline is already running")
        }
        running = true
        // Installed before any codec starts; under lock it records whether writing failed, marks
        // the run finished and wakes the wait loop below.
        muxer.onFinished = object : Function1<Boolean, Unit> {
            override fun invoke(success: Boolean) {
                synchronized(lock) {
                    writeFailed = !success
                    decodingFinished = true
                    lock.notifyAll()
                }
            }
        }
        synchronized(videoEncoder.stateLock) { videoEncoder.stopped = false }
        videoEncoder.codec.start()

        // When passthrough is requested but no muxer is attached, only a warning is logged, and
        // both the audio track setup and the seek to start are skipped.
        if (demuxer.audioPassthrough && demuxer.muxer == null) {
            if (CallPermissionUtils.isLoggingEnabled()) {
                CallPermissionUtils.logWarning("Demuxer", "Audio passthrough requested but no muxer provided")
            }
        } else {
            if (demuxer.audioPassthrough) {
                // An existing audio track is selected and added to the muxer under the muxer's
                // monitor; without one, passthrough is switched off on both demuxer and muxer.
                val audioFormat = demuxer.audioFormat
                if (audioFormat != null) {
                    demuxer.extractor.selectTrack(demuxer.audioTrackIndex)
                    demuxer.muxer?.let { audioMuxer ->
                        synchronized(audioMuxer) {
                            audioMuxer.audioTrackIndex = audioMuxer.mediaMuxer.addTrack(audioFormat)
                        }
                    }
                } else {
                    demuxer.audioPassthrough = false
                    demuxer.muxer?.let { audioMuxer ->
                        synchronized(audioMuxer) { audioMuxer.audioPassthrough = false }
                    }
                }
            }

            val startTimestamp = demuxer.startTimestamp
            // SEEK_TO_PREVIOUS_SYNC lands on the last sync sample at or before the start time in
            // microseconds, because decoding must begin at a sync frame.
            if (startTimestamp > 0) {
                demuxer.extractor.seekTo(startTimestamp, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            }
        }

        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.logDebug("VideoDecoder", "start decoder")
        }
        videoDecoder.codec.start()
        // The lambda reads the finished flag under the same lock the muxer callback writes it
        // under.
        val decodingSuccessful = videoDecoder.awaitDecoding {
            synchronized(lock) { decodingFinished }
        }
        synchronized(lock) {
            // Waits in 100 ms slices, rechecking the flag each time, until the muxer has finished
            // or decoding has failed. On a write or decoding failure the muxer is cancelled and
            // the output file is deleted.
            while (!decodingFinished && decodingSuccessful) {
                lock.wait(100)
            }
            if (writeFailed || !decodingSuccessful) {
                muxer.cancel()
                File(destinationPath).delete()
            }
        }
        videoDecoder.codec.stop()
        videoEncoder.drain()
        // A write failure is reported ahead of a decoding failure; only a fully successful run
        // sends progress 100 and then onSuccess.
        if (writeFailed) {
            listener?.onError(PipelineError.WRITE_ERROR)
        } else {
            if (!decodingSuccessful) {
                listener?.onError(PipelineError.CODEC_ERROR)
            } else {
                listener?.onProgress(100)
                listener?.onSuccess()
            }
        }
    }
}
