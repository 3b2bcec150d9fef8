package com.yandex.bank.feature.banners.api.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import com.yandex.bank.core.utils.ColorModel

/** A prize's progress towards its goal, as a bar filled in the prize's colour. */
class PrizeProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal) {

    init {
        max = MAX_PROGRESS
    }

    /** Shows [state]: its [State.progress] of 100, filled with [State.fillColor] when it has one. */
    fun bind(state: State) {
        progress = state.progress.coerceIn(0, MAX_PROGRESS)
        state.fillColor?.let { progressTintList = ColorStateList.valueOf(it.resolveColor(context)) }
    }

    /** A prize's progress in percent, its colour and the hint that tells of it. */
    data class State(val progress: Int, val fillColor: ColorModel?, val description: String?)

    private companion object {
        const val MAX_PROGRESS = 100
    }
}
