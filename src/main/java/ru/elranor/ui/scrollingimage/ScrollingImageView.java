package ru.elranor.ui.scrollingimage;

import compat.ResourceLoader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import attrs.Styleable;

/**
 * Horizontal strip that scrolls bitmaps across the view, one after another, picking each next
 * image from a precomputed random sequence.
 */
public class ScrollingImageView extends View {

    /**
     * Loads a bitmap from a drawable resource id, or returns {@code null} when the drawable cannot be turned into one.
     */
    interface BitmapLoader {
        Bitmap loadBitmap(Context context, int resId);
    }

    /**
     * Static and public, so it applies to every instance. It returns null for drawable types other
     * than bitmap and vector.
     */
    public static BitmapLoader bitmapLoader = new BitmapLoader() {
        @Override
        public Bitmap loadBitmap(Context context, int resId) {

            final Drawable drawable = ResourceLoader.DrawableLoader.loadDrawable(context.getResources(), resId, null);
            if (drawable instanceof BitmapDrawable) {
                final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                return bitmapDrawable.getBitmap() != null ? bitmapDrawable.getBitmap() : null;
            }
            if (drawable instanceof VectorDrawable) {
                // Vector drawables are rasterized once, at their intrinsic size and the display
                // density, so scrolling only blits a bitmap.
                Bitmap bitmap = Bitmap.createBitmap(
                        context.getResources().getDisplayMetrics(),
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888
                );
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            }
            return null;
        }
    };

    /**
     * currentIndex points into bitmapIndices, whose entries point into bitmaps. getBitmapAt
     * resolves both steps.
     */
    public int currentIndex = 0;
    public int[] bitmapIndices;
    public int bitmapHeight = 0;
    public List<Bitmap> bitmaps = Collections.emptyList();
    public Rect clipBounds = new Rect();
    public float scrollOffset = 0;
    public float speed;
    public boolean animating;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                Styleable.ScrollingImageView,
                0,
                0
        );
        final int animationType;
        try {
            // Load the speed and animation type attributes from XML
            animationType = typedArray.getInt(0, 0);
            // Dimension in pixels per frame. The sign only picks the drawing direction; the offset
            // always decreases by its absolute value.
            this.speed = typedArray.getDimension(3, 0);

            // load the randomization settings from XML
            int randomizationAmount = typedArray.getInt(2, 1_000);
            int solidityMapId = typedArray.getResourceId(1, 0);
            int[] solidityMap = new int[0];
            // A resource id of 0 means no weight map, so every image gets weight 1.
            if (solidityMapId > 0) {
                solidityMap = getResources().getIntArray(solidityMapId);
            }
            // Load the images, this is either a single drawable, or an array of drawables.
            final int rssiType;
            if (isInEditMode()) {
                rssiType = TypedValue.TYPE_STRING;
            } else {
                final TypedValue imageValue = typedArray.peekValue(4);
                rssiType = imageValue != null ? imageValue.type : TypedValue.TYPE_NULL;
            }
            // A reference here is an array of drawables. Any other value is treated as a single
            // drawable.
            if (rssiType == TypedValue.TYPE_REFERENCE) {
                final int resId = typedArray.getResourceId(4, 0);
                final TypedArray imageResources = getResources().obtainTypedArray(resId);
                try {

                    int totalSolidity = 0;
                    final int resolidityLength = solidityMap.length;
                    for (int i = 0; i < resolidityLength; i++) {
                        totalSolidity += solidityMap[i];
                    }

                    // Total weight only sizes the list up front. With 3 images and map {2,1},
                    // capacity is 3 but the list gets 2+1+1 = 4 entries.
                    bitmaps = new ArrayList<>(Math.max(imageResources.length(), totalSolidity));
                    // This is a resource id array, lets loop through and load the resources.
                    for (int i = 0; i < imageResources.length(); i++) {

                        final int solidity;
                        // Images past the end of the map, and entries below 1, get weight 1, so no
                        // image is left out.
                        if (solidityMap.length > 0 && i < solidityMap.length) {
                            // min solidity = 1
                            solidity = Math.max(1, solidityMap[i]);
                        } else {
                            // min solidity = 1
                            solidity = 1;
                        }
                        final Bitmap bitmap = bitmapLoader.loadBitmap(getContext(), imageResources.getResourceId(i, 0));
                        if (bitmap == null) {
                            continue;
                        }
                        // Repeating a bitmap raises its odds in the random pick. With map {3,1},
                        // the first image fills 3 of 4 slots, about 75%.
                        for (int s = 0; s < solidity; s++) {
                            bitmaps.add(bitmap);
                        }

                        // find the max height of an image in the array.
                        bitmapHeight = Math.max(bitmap.getHeight(), bitmapHeight);
                    }

                    // Randomize the order of the resource indices
                    final Random random = new Random();
                    // Each entry is drawn independently, so the same image may appear twice in a
                    // row.
                    bitmapIndices = new int[randomizationAmount];
                    for (int i = 0; !bitmaps.isEmpty() && i < bitmapIndices.length; i++) {
                        bitmapIndices[i] = random.nextInt(bitmaps.size());
                    }

                } finally {
                    imageResources.recycle();
                }
            } else if (rssiType == TypedValue.TYPE_STRING) {
                // This is a single resource id.
                setDrawable(typedArray.getResourceId(4, 0));
            }
        } finally {
            typedArray.recycle();
        }

        // Start scrolling right away when the scroll animation type is set
        if (animationType == 0 && !animating) {
            animating = true;
            postInvalidateOnAnimation();
        }
    }


    @Override
    public final void onDraw(Canvas canvas) {

        // Do not draw anything onscreen if we are inside of the Android design editor.
        if (isInEditMode()) return;

        super.onDraw(canvas);

        // Make sure our canvas instance is valid and we have bitmaps
        if (canvas == null || bitmaps.isEmpty()) return;

        // load the clip bounds
        canvas.getClipBounds(clipBounds);

        // skip the bitmaps that have scrolled completely past the left edge
        float x = scrollOffset;
        // Folds each fully passed bitmap's width back into the offset and advances currentIndex.
        // Offset -130 with a 100px bitmap becomes -30 on the next image, so the offset stays
        // within one bitmap width.
        while (x <= -getBitmapAt(currentIndex).getWidth()) {
            x += getBitmapAt(currentIndex).getWidth();
            scrollOffset = x;
            currentIndex = (currentIndex + 1) % (bitmapIndices.length);
        }
        // Draw bitmaps until the visible area is filled
        for (int i = 0; x < clipBounds.width(); ++i) {
            final Bitmap bitmap = getBitmapAt((currentIndex + i) % bitmapIndices.length);
            final float bitmapWidth = bitmap.getWidth();
            // Right-to-left mirrors each position inside the clip. With a clip 500 wide, a bitmap
            // 100 wide and x = -30, the bitmap is drawn at 430.
            if (speed < 0) {
                // this mode draws bitmaps from right to left
                canvas.drawBitmap(bitmap, clipBounds.width() - bitmapWidth - x, 0, null);
            } else {
                // this mode draws bitmaps from left to right
                canvas.drawBitmap(bitmap, x, 0, null);
            }

            // the next bitmap to draw must be drawn to the right of the current bitmap.
            // this also has the added result of ending the for loop.
            x += bitmapWidth;
        }
        // continue scrolling to the left by the absolute value of the speed
        if (animating && speed != 0) {
            scrollOffset -= Math.abs(speed);
            // Each frame schedules the next. The loop stops when animating is false or speed is 0.
            postInvalidateOnAnimation();
        }
    }

    /**
     * Takes the width from the measure spec and uses the tallest loaded bitmap as the height.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = bitmapHeight;
        setMeasuredDimension(width, height);
    }

    /**
     * Will set a single drawable on this view. If the drawable cannot be loaded as a bitmap, the view shows nothing.
     *
     * @param resId The id of the drawable resource that should be the only image of this view.
     */
    public void setDrawable(int resId) {
        final Bitmap bitmap = bitmapLoader.loadBitmap(getContext(), resId);
        if (bitmap != null) {
            // One bitmap and one index make getBitmapAt(0) the only image.
            bitmaps = Collections.singletonList(bitmap);
            bitmapIndices = new int[]{0};
            currentIndex = 0;
            bitmapHeight = bitmaps.get(0).getHeight();
        } else {
            // An empty list makes onDraw return early. The indices and height from earlier content
            // are kept.
            bitmaps = Collections.emptyList();
        }
        // The tallest bitmap sets the measured height, so a new image needs a new layout pass.
        requestLayout();
    }

    /**
     * Will set the speed in pixels to progress the drawing of the underlying drawable(s).
     * A negative value draws the images from right to left.
     *
     * @param speed the amount of pixels to move per frame.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (animating) {
            // Restarts the frame loop, which onDraw stops while speed is 0.
            postInvalidateOnAnimation();
        }
    }

    /**
     * index must be within bitmapIndices, not bitmaps.
     */
    public final Bitmap getBitmapAt(int index) {
        return bitmaps.get(bitmapIndices[index]);
    }
}
