/*
 * An emoji-capable EditText that waits to show the soft keyboard until it holds both view focus
 * and window focus. requestFocusAndShowKeyboard sets a pending flag. refreshKeyboard, which also
 * runs on every focus and window-focus change, shows the keyboard and clears the flag once both
 * conditions hold.
 */
package com.yandex.messaging.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.emoji2.widget.EmojiEditText;

public class KeyboardAwareEmojiEditText extends EmojiEditText {

    public final InputMethodManager inputMethodManager;

    public boolean pendingShowKeyboard = false;

    public KeyboardAwareEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public final void refreshKeyboard() {
        if (pendingShowKeyboard && hasFocus() && hasWindowFocus()) {
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            // The flag clears whether or not showSoftInput succeeds. Losing focus never clears it,
            // so the keyboard still appears when focus later returns.
            pendingShowKeyboard = false;
        }
    }

    /**
     * Focus this view and show keyboard if currently possible or later (in case window focus
     * was lost) as soon as possible.
     */
    public final void requestFocusAndShowKeyboard() {
        if (!requestFocus()) {
            // If focus is refused, nothing is left pending.
            return;
        }
        pendingShowKeyboard = true;
        refreshKeyboard();
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        refreshKeyboard();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        refreshKeyboard();
    }
}
