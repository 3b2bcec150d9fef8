/*
 * A Material TextInputEditText with the same focus and window-focus hooks as the emoji variant,
 * but its refreshKeyboard is empty, so those hooks only run the parent's handling.
 */
package com.yandex.messaging.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class KeyboardAwareTextInputEditText extends TextInputEditText {

    public KeyboardAwareTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Does nothing in this view.
    public final void refreshKeyboard() {
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Unlike the emoji variant, there is no pending flag here, so focus changes never show the
        // keyboard from this class.
        refreshKeyboard();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        refreshKeyboard();
    }
}
