package com.yandex.eye.camera.kit.ui.view.constraint

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * An empty [View] that acts as a placeholder.
 *
 * @suppress
 */
internal class EyePlaceholder(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet, 0)
