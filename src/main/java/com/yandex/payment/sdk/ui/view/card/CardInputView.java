package com.yandex.payment.sdk.ui.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** The card form's root: the number, expiry and code fields with their error line. */
public class CardInputView extends LinearLayout {

    public CardInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The field that has the keyboard's focus, if any. */
    public View getFocusableInput() {
        return findFocus();
    }
}
