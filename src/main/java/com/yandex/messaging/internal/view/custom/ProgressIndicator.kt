package com.yandex.messaging.internal.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.view.isVisible

/** The spinner over an image that loads: shown while it loads; each change of its [state] is told to [onStateChanged]. */
class ProgressIndicator(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {

    var onStateChanged: ((State) -> Unit)? = null

    var state = State.Loading
        set(value) {
            field = value
            isVisible = value == State.Loading
            onStateChanged?.invoke(value)
        }

    companion object {
        enum class State { Loading, Loaded, Error }
    }
}
