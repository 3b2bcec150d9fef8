/*
 * Runs a dedicated render loop that owns an EGL context and draws an effect renderer's output into
 * output surfaces. onPreRun sets up EGL and a scratch buffer on the loop thread. drawFrame and
 * captureFrame issue GL calls and must run there with the context current, and onPostRun tears
 * everything down. drawFrame renders straight to the surface when the frame has no rotation.
 * Otherwise it renders into an offscreen buffer, rotates it into a second buffer with a cached
 * shader, and blits the result to the surface. It then sets the presentation time, swaps, and
 * reports the frame delta to a FrameHandler.
 */
package com.yandex.eye.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.util.Size;

import effects.EffectPlayer;
import frames.FrameHandler;
import frames.FrameHandlerCallback;
import gl.EglCore;
import gl.EglInitializer;
import gl.EglWindow;
import gl.RenderTarget;
import gl.TextureUtils;
import gl.WindowSurface;
import logging.Logger;
import recording.BitmapUtils;
import shader.GlProgram;
import shader.ShaderProgram;
import thread.RenderLoopThread;

import java.nio.ByteBuffer;
import java.util.HashMap;

public final class RenderThread extends RenderLoopThread {
    public final Context context;
    public CameraControl outputSink;
    public final EffectPlayer renderer;
    public String outputPath;

    public EglCore eglCore;

    public BitmapUtils recorder;

    /**
     * Supplied by the constructor and dropped in onPostRun once GL teardown has been attempted.
     */
    public Object renderTarget;

    public ShaderProgram shaderProgram;

    public RenderTarget scratchBuffer;

    public WindowSurface surface;

    public final Size surfaceSize;

    public final CameraEventListener callback;

    /**
     * Its rotation selects the direct or rotated path in drawFrame, and its bitmap size is the
     * blit destination, so it must be set before any drawFrame call.
     */
    public OutputSurface currentFrame;

    public final FrameHandler handler;

    /**
     * Offscreen buffer the renderer draws into when the frame is rotated; it must exist before a
     * rotated frame is drawn.
     */
    public RenderTarget sourceBuffer;

    /**
     * Receives the rotated image, which is then blitted to the surface.
     */
    public RenderTarget targetBuffer;
    public int outputWidth;
    public int outputHeight;
    public boolean recordingEnabled;
    public HashMap<String, String> metadata;
    public int frameCounter;
    public int droppedFrames;

    public byte[] scratchBytes;

    public RecordStatus recordStatus;
    public boolean ready;

    /**
     * drawFrame moves RECORD_PENDING to RECORD_IN_PROGRESS; nothing here sets RECORD_PENDING.
     */
    public enum RecordStatus {
        NO_RECORDING,
        RECORD_PENDING,
        RECORD_IN_PROGRESS
    }

    /**
     * The callback is notified synchronously here, before the loop thread has run, with the same
     * size passed as both sizes.
     */
    public RenderThread(
            Context context,
            Object renderTarget,
            EffectPlayer renderer,
            CameraEventListener callback,
            FrameHandlerCallback frameCallback,
            Size surfaceSize
    ) {
        super("RenderThread");
        RecordStatus recordStatus = RecordStatus.NO_RECORDING;
        this.recordStatus = recordStatus;
        this.ready = true;
        this.frameCounter = 0;
        this.droppedFrames = 0;
        this.context = context;
        this.renderer = renderer;
        this.surfaceSize = surfaceSize;
        this.handler = new FrameHandler(frameCallback);
        this.renderTarget = renderTarget;
        this.callback = callback;
        this.renderHandler = (RenderHandler) new HandlerBuilder().build();
        callback.onInitialized(this.ready, surfaceSize, surfaceSize);
    }

    @Override // thread.RenderLoopThread
    public final Handler createHandler() {
        return new LoopHandler(this);
    }

    @Override // thread.RenderLoopThread
    public final void onPostRun() {
        // releaseGl runs before eglCore.release because it deletes GL objects and detaches the
        // context through eglCore's display. Any exception is logged, so the target is still
        // cleared and super.onPostRun still runs.
        Logger.debug("RenderThread", "Running post run clear", null);
        try {
            releaseGl();
            this.eglCore.release();
        } catch (Exception e) {
            Logger.error("RenderThread", "Cannot perform post clear", e);
        }
        this.renderTarget = null;
        super.onPostRun();
    }

    @Override // thread.RenderLoopThread
    public final void onPreRun() {
        super.onPreRun();
        // Negative Android thread priorities rank above the default of 0, favouring this thread
        // for frame timing.
        Process.setThreadPriority(-9);
        this.eglCore = new EglCore();
        // EGL is created on the loop thread itself, and the scratch buffer is created only
        // afterwards because GL objects need an initialized context.
        new EglInitializer(this.eglCore).initialize();
        this.scratchBuffer = RenderTarget.create(
                this.surfaceSize.getWidth(),
                this.surfaceSize.getHeight()
        );
    }

    @Override // thread.RenderLoopThread
    public final void shutdown() {
        Logger.debug("RenderThread", "Render shutdown", null);
        // The render handler's message is queued before the loop handler's pending messages and
        // callbacks are dropped, so no queued frame work runs after shutdown starts.
        this.renderHandler.sendMessage(this.renderHandler.obtainMessage(0));
        Handler loopHandler = (LoopHandler) this.threadHandler;
        if (loopHandler != null) {
            loopHandler.removeCallbacksAndMessages(null);
        }
        super.shutdown();
    }

    public final RenderHandler renderHandler;

    /**
     * This function captures the current frame of the RenderThread.
     * Specifically, it performs the following steps:
     * 1. Binds the scratch buffer and sets the viewport to its size.
     * 2. Passes that size to the renderer and applies metadata to the recorder if it exists.
     * 3. Allocates a direct ByteBuffer to hold the captured frame data.
     * 4. Reads the pixels from the current framebuffer into the ByteBuffer.
     * 5. Creates an Android Bitmap from the ByteBuffer.
     * 6. Flips the bitmap vertically using a Matrix and creates a mirrored Bitmap.
     * 7. Recycles the original bitmap to free up memory.
     * 8. Passes the flipped bitmap to the callback.
     * 9. Restores the default framebuffer.
     */
    public final void captureFrame() {
        // Does nothing before onPreRun has created the scratch buffer or after releaseGl has
        // cleared it.
        RenderTarget renderTarget = this.scratchBuffer;
        if (renderTarget != null) {
            int width = renderTarget.width;
            int height = renderTarget.height;
            GLES20.glBindFramebuffer(36160, renderTarget.framebufferId);
            GLES20.glViewport(0, 0, width, height);
            this.renderer.setViewport(width, height);
            BitmapUtils recorder = this.recorder;
            if (recorder != null) {
                recorder.applyMetadata(this.metadata);
            }
            // Four bytes per RGBA pixel; for example, a 1280x720 buffer needs 1280 * 720 * 4 =
            // 3,686,400 bytes.
            ByteBuffer allocateDirect = ByteBuffer.allocateDirect(width * height * 4);
            GLES20.glReadPixels(0, 0, width, height, 6408, 5121, allocateDirect);
            Bitmap bitmapCreateBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmapCreateBitmap.copyPixelsFromBuffer(allocateDirect);
            Matrix matrix = new Matrix();
            // GL pixel reads start at the bottom row, so a vertical flip puts the image upright
            // for a Bitmap.
            matrix.postScale(1.0f, -1.0f);
            Bitmap bitmapCopy = Bitmap.createBitmap(bitmapCreateBitmap, 0, 0, width, height, matrix, true);
            // The flipped copy is a separate bitmap, so the unflipped one can be freed at once
            // while the callback receives the copy.
            bitmapCreateBitmap.recycle();
            this.callback.onFrameCaptured(bitmapCopy);
            // Rebinding the default framebuffer makes later drawing target the window again rather
            // than the scratch buffer.
            GLES20.glBindFramebuffer(36160, 0);
        }
    }

    public final void releaseGl() {
        Logger.debug("RenderThread", "releaseGL", null);
        RenderTarget scratch = this.scratchBuffer;
        // Each resource is released and then nulled, so a repeated call skips what is already
        // gone.
        if (scratch != null) {
            scratch.release();
            this.scratchBuffer = null;
        }
        WindowSurface windowSurface = this.surface;
        if (windowSurface != null) {
            windowSurface.release();
            this.surface = null;
        }
        GlProgram program = this.shaderProgram;
        if (program != null) {
            GLES20.glDeleteProgram(program.id);
            GLES20.glDeleteBuffers(program.buffers.length, program.buffers, 0);
            this.shaderProgram = null;
        }
        if (this.sourceBuffer != null) {
            this.sourceBuffer.release();
            this.sourceBuffer = null;
        }
        if (this.targetBuffer != null) {
            this.targetBuffer.release();
            this.targetBuffer = null;
        }
        // Detaches the context from this thread so the EGL core can be released. A failure throws,
        // which onPostRun catches, and eglCore.release is then skipped.
        if (!EGL14.eglMakeCurrent(this.eglCore.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Initialize the recorder if an output path is set and recorder is not already initialized.
     * This method checks if the output path is set and if the recorder is null. If both conditions
     * are met, it retrieves the effect state and initializes the metadata and recorder.
     */
    public final void initRecorder() {
        // drawFrame calls this every frame, but a recorder is created only once and only when an
        // output path is set; until then the applyMetadata calls are skipped.
        if (this.outputPath != null && this.recorder == null) {
            this.renderer.getEffectState();
            this.metadata = new HashMap<>();
            this.recorder = new BitmapUtils();
        }
    }

    /**
     * This method renders a frame into the given output surface. It performs several key tasks:
     * - Determines the angle and dimensions of the frame
     * - Sets up the render target and viewport
     * - Initializes the recorder if needed
     * - Rotates the rendered image through the intermediate buffers when needed
     * - Calculates and sets the presentation timestamp
     * - Swaps buffers and reports the frame time to the handler
     *
     * @param firstStep The surface the frame is drawn into
     * @param surfaceAddr The frame timestamp in nanoseconds
     */
    public final void drawFrame(OutputSurface firstStep, long surfaceAddr) {
        int surfaceHeightOrWidth;
        int surfaceWidthOrHeight;
        int deviceFrameAngle = this.currentFrame.rotation;
        // True for odd quarter turns: 90 gives 450 / 90 = 5, which is odd, so the offscreen
        // buffer's size is used. 180 gives 540 / 90 = 6, which is even, so the surface bitmap's
        // size is used. -90 gives 270 / 90 = 3, which is odd.
        if (((deviceFrameAngle + 360) / 90) % 2 == 1) {
            RenderTarget renderTarget = this.sourceBuffer;
            surfaceHeightOrWidth = renderTarget.width;
            surfaceWidthOrHeight = renderTarget.height;
        } else {
            surfaceHeightOrWidth = firstStep.bitmap.getWidth();
            surfaceWidthOrHeight = firstStep.bitmap.getHeight();
        }
        // The sign is kept, so -90 stays -90 and takes the rotated path, while 360 becomes 0 and
        // renders directly.
        int angle = deviceFrameAngle % 360;
        int framebufferId = 0;
        {
            if (angle == 0) {
                // If the surface cannot be made current, the frame is skipped entirely, with no
                // presentation time, no swap and no handler message.
                if (!firstStep.makeCurrent(this.eglCore)) {
                    return;
                }
            } else {
                // For a nonzero angle the renderer draws offscreen into sourceBuffer, and that
                // image is rotated below.
                framebufferId = this.sourceBuffer.framebufferId;
                GLES20.glBindFramebuffer(36160, framebufferId);
            }
            GLES20.glViewport(0, 0, surfaceHeightOrWidth, surfaceWidthOrHeight);
            this.renderer.render(surfaceHeightOrWidth, surfaceWidthOrHeight, framebufferId);
            initRecorder();
            BitmapUtils currentRecorder = this.recorder;
            if (currentRecorder != null) {
                currentRecorder.applyMetadata(this.metadata);
            }
            if (angle != 0) {
                ShaderProgram program = this.shaderProgram;
                // The shader is rebuilt only when the negated angle or the sourceBuffer width by
                // targetBuffer height size changes. The replaced program and its buffers are
                // deleted first so their GL objects are freed.
                if (program == null
                        || program.rotation != (-deviceFrameAngle)
                        || program.size.getWidth() != this.sourceBuffer.width
                        || program.size.getHeight() != this.targetBuffer.height) {
                    if (program != null) {
                        GLES20.glDeleteProgram(program.id);
                        int[] buffers = program.buffers;
                        GLES20.glDeleteBuffers(buffers.length, buffers, 0);
                    }
                    program = new ShaderProgram(
                            -deviceFrameAngle,
                            new Size(this.sourceBuffer.width, this.targetBuffer.height)
                    );
                    this.shaderProgram = program;
                }
                RenderTarget targetBufferFirst = this.sourceBuffer;
                RenderTarget targetBufferSecond = this.targetBuffer;
                // Second pass: samples sourceBuffer's texture and draws it rotated into
                // targetBuffer.
                GLES20.glBindFramebuffer(36160, targetBufferSecond.framebufferId);
                GLES20.glClear(256);
                int textureId = targetBufferFirst.textureId;

                GLES20.glUseProgram(program.id);
                // Attributes are bound only if the shader declares them. The stride is 3 floats *
                // 4 bytes = 12 for positions and 2 floats * 4 bytes = 8 for texture coordinates.
                if (program.positionLocation >= 0) {
                    GLES20.glBindBuffer(34962, program.buffers[0]);
                    GLES20.glVertexAttribPointer(program.positionLocation, 3, 5126, false, 12, 0);
                    GLES20.glEnableVertexAttribArray(program.positionLocation);
                }
                if (program.texCoordLocation >= 0) {
                    GLES20.glBindBuffer(34962, program.buffers[1]);
                    GLES20.glVertexAttribPointer(program.texCoordLocation, 2, 5126, false, 8, 0);
                    GLES20.glEnableVertexAttribArray(program.texCoordLocation);
                }
                GLES20.glUniform1f(program.alphaLocation, 0.0f);
                GLES20.glUniform2f(program.resolutionLocation, program.resolution.getWidth(), program.resolution.getHeight());
                TextureUtils.bindTexture(0, program.samplerLocation, textureId, false);
                // Converts degrees to radians; for example, a rotation of -90 gives -PI / 2, about
                // -1.571.
                GLES20.glVertexAttrib1f(program.rotationLocation, (float) Math.PI * program.rotation / 180.0f);
                GLES20.glDrawArrays(5, 0, program.vertexCount);
                if (program.positionLocation >= 0) {
                    GLES20.glDisableVertexAttribArray(program.positionLocation);
                }
                if (program.texCoordLocation >= 0) {
                    GLES20.glDisableVertexAttribArray(program.texCoordLocation);
                }
                GLES20.glBindBuffer(34962, 0);
                GLES20.glUseProgram(0);
                // The surface is made current only after offscreen drawing finishes; if this
                // fails, the rotated frame is discarded before the blit.
                if (!firstStep.makeCurrent(this.eglCore)) {
                    return;
                }
                RenderTarget source = this.targetBuffer;
                int width = this.currentFrame.bitmap.getWidth();
                int height = this.currentFrame.bitmap.getHeight();
                GLES20.glBindFramebuffer(36008, source.framebufferId);
                GLES20.glBindFramebuffer(36009, 0);
                // Copies the rotated image to the surface, scaling from targetBuffer's size to the
                // current frame bitmap's size.
                GLES30.glBlitFramebuffer(0, 0, source.width, source.height, 0, 0, width, height, 16384, 9729);
            }
        }

        long presentationTimeNs = firstStep.getTimestamp();
        // Elapsed time since the surface timestamp is divided by the time scale. For example,
        // 40,000,000 ns elapsed with a scale of 2.0 gives 20,000,000 ns, so the frame is presented
        // 20 ms after its timestamp.
        long frameDelta = (long) (1.0 / firstStep.timeScale * (surfaceAddr - presentationTimeNs));
        // A dropped surface skips presentation and swapping, but its delta is still reported
        // below.
        if (!firstStep.dropped) {
            long presentationTime = firstStep.presentationTime = presentationTimeNs + frameDelta;
            EglWindow window = firstStep.eglWindow;
            EGLSurface eglSurface = window.eglSurface;
            EGLExt.eglPresentationTimeANDROID(window.eglCore.display, eglSurface, presentationTime);
            // A failed swap is only logged; the frame still counts as drawn.
            if (!EGL14.eglSwapBuffers(window.eglCore.display, eglSurface)) {
                Log.w("EglCore", "WARNING: swapBuffers() failed");
            }
        }
        Handler frameHandler = this.handler;
        // arg1 carries the delta in whole milliseconds, truncated, so 20,000,000 ns becomes 20.
        frameHandler.sendMessage(frameHandler.obtainMessage(
                1,
                (int) (frameDelta / 1000000L),
                0
        ));
        // Recording start is reported only after a frame has reached this point, not when
        // recording was requested.
        if (this.recordStatus == RecordStatus.RECORD_PENDING) {
            this.callback.onRecordingStarted(true);
            this.recordStatus = RecordStatus.RECORD_IN_PROGRESS;
        }
    }

    public final boolean isLandscape() {
        Context context = this.context;
        // Returns false when no context is held.
        return context != null && context.getResources().getConfiguration().orientation == 2;
    }
}
