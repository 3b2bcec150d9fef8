/*
 * Lays out a clickable horizontal row: the title takes the free width and a progress spinner sits
 * after it. setState changes only the title. showProgress and hideProgress toggle the spinner on
 * their own, so a caller must hide it once its action ends.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import ru.yandex.mobile.gasstations.R

/**
 * A row of a screen's action list: its title, and a progress while its action runs.
 */
class ListItemButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    data class State(val title: Text)

    private val title = TextView(context).apply { id = R.id.bank_sdk_list_item_title }

    private val progress = ProgressBar(context).apply { isVisible = false }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        // Zero width with weight 1 gives the title all the space the spinner leaves, so a long
        // title wraps instead of pushing the spinner off the row.
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setState(state: State) {
        title.text = state.title.toCharSequence(context)
    }

    fun showProgress() {
        progress.isVisible = true
    }

    fun hideProgress() {
        progress.isVisible = false
    }
}
