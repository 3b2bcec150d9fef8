/*
 * Collects the pixel data and layout of one frame, with its orientations and mirroring. The data
 * comes either from a camera Image or from an ARGB_8888 Bitmap. An Image with three or more planes
 * fills separate Y, U and V buffers with their strides. A single-plane Image or a Bitmap puts
 * everything in yBuffer and sets the U and V fields to null or 0. All fields are public and stay
 * mutable after construction.
 */
package com.yandex.eye.core.params;

import android.graphics.Bitmap;
import android.media.Image;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.ByteBuffer;

public final class FullImageDataParams {

    public enum Type {
        PUSH_FRAME,
        PLAY_VIDEO,
        HQ_PHOTO
    }

    public int width;
    public int height;

    @NotNull public CameraOrientation orientation;
    @NotNull public CameraOrientation displayOrientation;
    public boolean mirrored;

    /**
     * Plane 0 of an Image, or the copied pixels of a Bitmap.
     */
    @NotNull public ByteBuffer yBuffer;
    /**
     * null for single-plane images and for bitmaps.
     */
    @Nullable
    public ByteBuffer uBuffer;
    @Nullable
    public ByteBuffer vBuffer;

    /**
     * Bytes between the starts of consecutive rows in each buffer, or 0 for an absent plane.
     */
    public int yRowStride;
    public int uRowStride;
    public int vRowStride;

    /**
     * Bytes between adjacent samples in the U and V planes, or 0 when those planes are absent.
     */
    public int uPixelStride;
    public int vPixelStride;

    /**
     * Image format code for camera frames. Bitmaps store the constant 1 instead.
     */
    public int format;


    public FullImageDataParams(@NotNull Image frame, @NotNull CameraOrientation orientation, boolean mirrored,
                               @NotNull final CameraOrientation displayOrientation) {

        Type type = Type.PUSH_FRAME;
        final Image.Plane[] planes = frame.getPlanes();

        // Only the first three planes are read, and any further ones are ignored.
        if (planes != null && planes.length >= 3) {
            width = frame.getWidth();
            height = frame.getHeight();
            this.orientation = orientation;
            this.displayOrientation = displayOrientation;
            this.mirrored = mirrored;

            // These are the planes' own buffers, not copies, so they are valid only while the
            // Image is open.
            yBuffer = planes[0].getBuffer();
            uBuffer = planes[1].getBuffer();
            vBuffer = planes[2].getBuffer();

            yRowStride = planes[0].getRowStride();
            uRowStride = planes[1].getRowStride();
            vRowStride = planes[2].getRowStride();

            int yPixelStride = planes[0].getPixelStride();
            uPixelStride = planes[1].getPixelStride();
            vPixelStride = planes[2].getPixelStride();

            format = frame.getFormat();
        }

        if (planes != null && planes.length == 1) {
            width = frame.getWidth();
            height = frame.getHeight();
            this.orientation = orientation;
            this.displayOrientation = displayOrientation;
            this.mirrored = mirrored;

            yBuffer = planes[0].getBuffer();
            uBuffer = null;
            vBuffer = null;

            yRowStride = planes[0].getRowStride();
            uRowStride = 0;
            vRowStride = 0;

            int yPixelStride = planes[0].getPixelStride();
            uPixelStride = 0;
            vPixelStride = 0;

            format = frame.getFormat();
        }
    }

    public FullImageDataParams(@NotNull Bitmap bitmap, @NotNull CameraOrientation orientation, boolean mirrored,
                               @NotNull final CameraOrientation displayOrientation
    ) {
        // Any other config throws before a single field is set.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new RuntimeException("Only ARGB_8888 Bitmap's supported!");
        }
        Type type = Type.HQ_PHOTO;
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        this.orientation = orientation;
        this.displayOrientation = displayOrientation;
        this.mirrored = mirrored;

        // Sized from getRowBytes, which can exceed width × 4 when rows are padded. Example: 100
        // rows of 400 bytes need 40000 bytes. The copy keeps the bitmap's row layout.
        ByteBuffer buffer = ByteBuffer.allocateDirect(height * bitmap.getRowBytes());
        bitmap.copyPixelsToBuffer(buffer);

        yBuffer = buffer;
        uBuffer = null;
        vBuffer = null;

        // Uses the same row size as the allocation, so the stride matches the copied layout.
        yRowStride = bitmap.getRowBytes();
        uRowStride = 0;
        vRowStride = 0;

        uPixelStride = 0;
        vPixelStride = 0;

        format = 1;
    }
}
