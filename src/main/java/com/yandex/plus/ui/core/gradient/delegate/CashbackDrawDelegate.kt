package com.yandex.plus.ui.core.gradient.delegate

import android.graphics.Canvas
import android.graphics.Rect

/** Draws the cashback gradient into a view's text or glyph. */
public interface CashbackDrawDelegate {
    public fun setBounds(left: Int, top: Int, right: Int, bottom: Int)
    public fun draw(canvas: Canvas, rect: Rect)
}

/** Which stop positions the gradient uses: the general ones or the badge's. */
internal enum class CashbackRenderType { DEFAULT, BADGE }
