/*
 * Maps any object to an image-alpha animation task; the object must be an ImageView or the cast
 * throws.
 */
package com.yandex.bank.core.design.design.utils

import android.widget.ImageView
import animation.TaskExecutor

internal object ImageAlphaAnimationMapper : (Any?) -> TaskExecutor.ImageAlpha {
    override fun invoke(view: Any?): TaskExecutor.ImageAlpha {
        return TaskExecutor.ImageAlpha(view as ImageView)
    }
}
