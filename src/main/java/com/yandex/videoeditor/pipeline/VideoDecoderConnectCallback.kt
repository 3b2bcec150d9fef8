/*
 * Marks the given decoder's decoding as finished under its lock and wakes every thread waiting on
 * that lock.
 */
package com.yandex.videoeditor.pipeline

internal class VideoDecoderConnectCallback(
    private val videoDecoder: VideoDecoder,
) : Function0<Unit> {
    override fun invoke() {
        synchronized(videoDecoder.lock) {
            videoDecoder.decodingFinished = true
            (videoDecoder.lock as java.lang.Object).notifyAll()
        }
    }
}
