/*
 * Shows a spinner, a title and a close button, and sets which of them are visible from one State.
 * setState only changes what is shown. The close button's action comes from setExitButtonCallback,
 * and each call replaces the last one.
 */
package com.yandex.payment.sdk.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import ru.yandex.mobile.gasstations.R

/** What an SDK screen shows while it waits, and how it ended. */
class ProgressResultView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    sealed class State(val titleRes: Int) {
        /** Waiting; [showExit] keeps the close button. */
        class Loading(titleRes: Int, val showExit: Boolean) : State(titleRes)
        class Success(titleRes: Int) : State(titleRes)
        class Error(titleRes: Int) : State(titleRes)
    }

    private val progress = ProgressBar(context).also { addView(it) }
    private val title = TextView(context).also {
        it.id = R.id.paymentsdk_progress_result_title
        addView(it)
    }
    private val exit = Button(context).also {
        it.setText(R.string.paymentsdk_close)
        addView(it)
    }

    init {
        orientation = VERTICAL
    }

    fun setExitButtonCallback(onExit: () -> Unit) {
        exit.setOnClickListener { onExit() }
    }

    fun setState(state: State) {
        title.setText(state.titleRes)
        progress.visibility = if (state is State.Loading) View.VISIBLE else View.GONE
        // Success and Error always show the close button, but Loading shows it only when showExit
        // is true, so Loading(title, false) leaves just the spinner and the title.
        exit.visibility = if (state !is State.Loading || state.showExit) View.VISIBLE else View.GONE
    }
}
