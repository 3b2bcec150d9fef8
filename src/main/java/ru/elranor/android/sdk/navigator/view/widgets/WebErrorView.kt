/*
 * Full-size error view for web content whose retry button calls onRetryClick; the handler does
 * nothing until a caller assigns one.
 */
package ru.elranor.android.sdk.navigator.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import clicks.onClick
import ru.elranor.ui.RoundButton
import ru.yandex.mobile.gasstations.R

internal class WebErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    var onRetryClick: () -> Unit = {}

    init {
        inflate(context, R.layout.tanker_view_error_web, this)
        // These layout params make the view fill its parent when it is added without its own
        // params.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        findViewById<RoundButton>(R.id.retryBtn).onClick { onRetryClick() }
    }
}
