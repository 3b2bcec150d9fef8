/*
 * Drives a MediaCodec encoder on its own HandlerThread and feeds its output into a MuxerSession
 * shared with other encoders. Subclasses supply the codec, its configuration and its input data.
 * recreateCodec builds and starts the codec, and CodecCallback then handles buffer and format
 * events on the handler. When the output format arrives, each encoder adds its track to the shared
 * muxer and blocks until every expected track is in and the muxer has started. Only then does
 * drainOutputBuffer write samples, under the session lock.
 */
package com.yandex.eye.core.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import compat.MediaCodecCompat;
import muxer.MuxerStartListener;
import util.StringMatching;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.ByteBuffer;

public abstract class MediaEncoderBase implements AutoCloseable {

    /**
     * Current codec. recreateCodec replaces it, and close sets it to null after releasing it on
     * the handler thread.
     */
    public MediaCodec codec;
    /**
     * Muxer track for this encoder's output. It stays -1 until onOutputFormatChanged adds the
     * track.
     */
    public int trackIndex = -1;
    /**
     * Set only after the wait for the shared muxer has ended. drainOutputBuffer throws on
     * non-empty output while it is false.
     */
    public boolean muxerStarted;
    /**
     * Presentation time in microseconds at which drainOutputBuffer calls onEndOfStream. A value of
     * 0 turns the limit off.
     */
    public long durationLimitUs = 0;
    public final MuxerSession muxerSession;

    /**
     * Called after the muxer has started, when it is non-null.
     */
    @Nullable
    public final MuxerStartListener startListener;

    /**
     * Thread and handler that are passed with the codec callback and that run the release posted
     * by close.
     */
    public final HandlerThread handlerThread;
    public final Handler handler;


    /**
     * Follows the codec lifecycle as recreateCodec steps through it. It starts as DESTROYED, and
     * close sets it back to DESTROYED.
     */
    public MediaCodecState state = MediaCodecState.DESTROYED;

    public abstract String getLogTag();

    /**
     * May return null. In that case recreateCodec reports an error to the muxer session instead of
     * configuring a codec.
     */
    public abstract MediaCodec createCodec();

    /**
     * Runs after the callback is set and before codec.start, so it works on the codec field as it
     * stands at that point.
     */
    public abstract void configure();

    /**
     * Receives a cleared input buffer. IllegalArgumentException and IllegalStateException thrown
     * from here are logged and swallowed.
     */
    public abstract void fillInputBuffer(@NotNull ByteBuffer buffer, int bufferIndex);

    /**
     * Called from drainOutputBuffer on the end-of-stream flag or when the duration limit is
     * reached. It can be called for several buffers in a row.
     */
    public abstract void onEndOfStream();

    /**
     * Called once for every drained output buffer, including empty and codec-config ones, before
     * the end-of-stream check.
     */
    public abstract void onOutputProcessed();

    public MediaEncoderBase(MuxerSession muxerSession) {
        this.handlerThread = new HandlerThread("MediaEncoder");
        this.startListener = null;
        this.muxerSession = muxerSession;
        // The thread is started first, because getLooper returns null for a thread that has not
        // started.
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void close() {
        // The codec is released on the handler thread so it never races with codec callbacks.
        // quitSafely still runs messages that are already queued, including this one, before the
        // looper stops.
        state = MediaCodecState.DESTROYED;
        handler.post(() -> {
            if (codec != null) {
                codec.release();
                codec = null;
            }
        });
        handlerThread.quitSafely();
    }

    /**
     * Bound to one codec instance, and buffers are fetched from that bound codec. recreateCodec
     * makes a new callback for each new codec.
     */
    public final class CodecCallback extends MediaCodec.Callback {
        public final MediaCodec codec;

        public CodecCallback(@NotNull MediaCodec codec) {
            this.codec = codec;
        }

        @Override
        public final void onInputBufferAvailable(@NotNull MediaCodec mediaCodec, int inputBufferId) {
            // A negative id carries no buffer and is ignored.
            if (inputBufferId < 0) return;

            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
            if (inputBuffer == null) return;

            // Resets position to 0 and limit to capacity so the subclass writes from the start of
            // the buffer. The old bytes are not zeroed.
            inputBuffer.clear();

            try {
                fillInputBuffer(inputBuffer, inputBufferId);
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.e(getLogTag(), "Exception on input filling", e);
            }
        }

        @Override
        public final void onOutputBufferAvailable(@NotNull MediaCodec codec1, int outputBufferId, @NotNull MediaCodec.BufferInfo bufferInfo) {
            if (outputBufferId < 0) {
                return;
            }
            try {
                drainOutputBuffer(MediaEncoderBase.this, codec1, outputBufferId, bufferInfo);
                // Runs only after drainOutputBuffer returns normally. The buffer is released
                // without rendering, since its data goes to the muxer and not to a surface.
                codec.releaseOutputBuffer(outputBufferId, false);
            } catch (IllegalStateException e) {
                Log.e(getLogTag(), "Not executing on output buffer");
            }
        }

        @Override
        public final void onError(@NotNull MediaCodec codec, @NotNull MediaCodec.CodecException e) {
            Log.w(getLogTag(), "Codec error ", e);
            // Codec errors go to the shared session rather than being thrown on the callback
            // thread.
            muxerSession.reportError(e);
        }

        @Override
        public final void onOutputFormatChanged(@NotNull MediaCodec mediaCodec, @NotNull MediaFormat mediaFormat) {
            // Only one track is added per encoder, so a second format change fails at once.
            if (muxerStarted) {
                throw new RuntimeException("format changed twice");
            }
            MediaFormat newFormat = codec.getOutputFormat();
            int addedTrack;
            synchronized (muxerSession.lock) {
                if (muxerSession.started) {
                    throw new IllegalStateException("Muxer already started");
                }
                addedTrack = muxerSession.muxer.addTrack(newFormat);
                // Records the audio track so that drainOutputBuffer can keep audio timestamps
                // increasing on it.
                if (StringMatching.matches(newFormat.getString("mime"), "audio/*")) {
                    muxerSession.audioTrackIndex = addedTrack;
                }
            }
            trackIndex = addedTrack;

            // the muxer starts once every expected track has been added
            boolean sessionStarted;
            synchronized (muxerSession.lock) {
                // Example with trackCount 2: the first encoder raises addedTracks to 1 and waits
                // below. The second raises it to 2, starts the muxer and wakes the first. With
                // trackCount 0 or less the counter is not touched, and this block never starts the
                // muxer.
                if (muxerSession.trackCount > 0
                        && muxerSession.addedTracks.incrementAndGet() == muxerSession.trackCount) {
                    muxerSession.muxer.start();
                    muxerSession.started = true;
                    muxerSession.lock.notifyAll();
                }
                sessionStarted = muxerSession.started;
            }

            if(!sessionStarted) {
                synchronized (muxerSession.lock) {
                    // Timed waits re-check started every 100 ms even if a notify is missed. While
                    // this thread waits, callbacks delivered on it wait too.
                    while (!muxerSession.started) {
                        try {
                            muxerSession.lock.wait(100L);
                        } catch (InterruptedException e) {
                            Log.w("MediaMuxer", "Cannot drain encoder", e);
                            // An interrupt ends the wait loop early.
                            break;
                        }
                    }
                }
            }

            if(startListener != null) {
                startListener.onMuxerStarted();
            }
            muxerStarted = true;
        }
    }

    /**
     * Releases any previous codec and builds a fresh one.
     */
    public final void recreateCodec() {
        // The state is DESTROYED while the old codec is released and the new one is built.
        state = MediaCodecState.DESTROYED;
        if (codec != null) {
            codec.release();
        }
        codec = createCodec();

        if (codec != null) {
            // The callback is set before configure and start, as MediaCodec asynchronous mode
            // requires. The handler is passed along with it.
            MediaCodecCompat.INSTANCE.setCallback(codec, new CodecCallback(codec), handler);
        }
        state = MediaCodecState.CREATED;

        if (codec != null) {
            // configure must come before start. The state records each step: INITIALIZED after
            // configure, then EXECUTING after start.
            configure();
            state = MediaCodecState.INITIALIZED;
            codec.start();
            state = MediaCodecState.EXECUTING;
        } else {
            // A failed creation is reported to the session rather than thrown.
            muxerSession.reportError(new RuntimeException("Couldn't create codec"));
        }
    }

    public enum MediaCodecState {
        DESTROYED,
        CREATED,
        INITIALIZED,
        EXECUTING
    }

    /**
     * Called from the output callback with the encoder passed in explicitly. It leaves the buffer
     * held, and the caller releases it afterwards.
     */
    public static void drainOutputBuffer(@NotNull MediaEncoderBase mediaEncoder, @NotNull MediaCodec codec,
                                          int encoderOutputBufferIndex, @NotNull MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer encoderOutputBuffer = codec.getOutputBuffer(encoderOutputBufferIndex);

        if (encoderOutputBuffer == null) {
            throw new RuntimeException("encoderOutputBuffer " + bufferInfo.flags +
                    " was null");
        }

        // Codec-config data is not written as a sample, because size 0 skips the write below. The
        // muxer receives that data through the format given to addTrack.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0;
        }

        if (bufferInfo.size != 0) {
            if (!mediaEncoder.muxerStarted) {
                throw new RuntimeException("muxer hasn't started");
            }

            // adjust the ByteBuffer values to match BufferInfo
            if (bufferInfo.offset > 0) {
                encoderOutputBuffer.position(bufferInfo.offset);
                encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
            }

            MuxerSession session = mediaEncoder.muxerSession;
            int track = mediaEncoder.trackIndex;
            // One lock serialises writes from all encoders to the single muxer and guards
            // lastAudioPresentationTimeUs.
            synchronized (session.lock) {
                if (session.addedTracks.get() > 0) {
                    if (track == session.audioTrackIndex) {
                        long lastTimeUs = session.lastAudioPresentationTimeUs;
                        // audio samples are only written with increasing timestamps
                        if (lastTimeUs != 0 && lastTimeUs >= bufferInfo.presentationTimeUs) {
                            Log.w("MediaMuxer",
                                    "Skip audio frame time prev = " + session.lastAudioPresentationTimeUs
                                            + " > current " + bufferInfo.presentationTimeUs
                                            + " delta = " + (session.lastAudioPresentationTimeUs - bufferInfo.presentationTimeUs));
                        } else {
                            session.muxer.writeSampleData(track, encoderOutputBuffer, bufferInfo);
                            session.lastAudioPresentationTimeUs = bufferInfo.presentationTimeUs;
                        }
                    } else {
                        session.muxer.writeSampleData(track, encoderOutputBuffer, bufferInfo);
                    }
                }
            }
        }
        mediaEncoder.onOutputProcessed();

        // Example: with durationLimitUs 10000000, the first buffer whose presentationTimeUs is
        // 10000000 or more calls onEndOfStream. Every later buffer past the limit calls it again.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ||
                mediaEncoder.durationLimitUs != 0 && mediaEncoder.durationLimitUs <= bufferInfo.presentationTimeUs) {
            mediaEncoder.onEndOfStream();
        }
    }

}
