// Stand-in for MapKit's ImageProvider (com.yandex.runtime.image): an image with an id, made from a
// bitmap or decoded from a drawable resource.
package com.yandex.runtime.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class ImageProvider {
    public abstract String getId();

    public abstract Bitmap getImage();

    public static ImageProvider fromBitmap(final Bitmap bitmap) {
        return new ImageProvider() {
            @Override public String getId() { return "bitmap:" + System.identityHashCode(bitmap); }
            @Override public Bitmap getImage() { return bitmap; }
        };
    }

    public static ImageProvider fromResource(final Context context, final int resourceId) {
        return new ImageProvider() {
            @Override public String getId() { return "resource:" + resourceId; }

            @Override public Bitmap getImage() {
                Drawable drawable = context.getResources().getDrawable(resourceId, context.getTheme());
                int width = Math.max(1, drawable.getIntrinsicWidth());
                int height = Math.max(1, drawable.getIntrinsicHeight());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(new Canvas(bitmap));
                return bitmap;
            }
        };
    }
}
