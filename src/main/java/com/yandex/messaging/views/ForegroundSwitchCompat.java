/*
 * A SwitchCompat that uses the theme's switchStyle attribute as its default style. Whenever the
 * view's size changes, it tells its ForegroundDrawableHelper by setting the helper's sizeChanged
 * flag.
 */
package com.yandex.messaging.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.yandex.passport.R;

import foreground.ForegroundDrawableHelper;

public final class ForegroundSwitchCompat extends SwitchCompat {
    public ForegroundDrawableHelper foregroundHelper = new ForegroundDrawableHelper(this);

    public ForegroundSwitchCompat(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.attr.switchStyle);
    }

    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        ForegroundDrawableHelper foregroundDrawableHelper = this.foregroundHelper;
        // The field initializer runs only after the SwitchCompat constructor returns, so a size
        // callback reached during construction would see null. The field is also public and can be
        // set to null.
        if (foregroundDrawableHelper != null) {
            foregroundDrawableHelper.sizeChanged = true;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // This and the drawable-state hooks below pass straight to SwitchCompat without touching
        // the helper.
        super.draw(canvas);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    public final void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
    }

    @Override
    public final boolean verifyDrawable(Drawable drawable) {
        return super.verifyDrawable(drawable);
    }
}
