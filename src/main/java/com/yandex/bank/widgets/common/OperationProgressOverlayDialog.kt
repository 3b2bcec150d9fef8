/*
 * Stacks a status view, an error title and two buttons, all driven by render from a wrapped
 * OperationProgressView.State. Hidden hides the whole overlay. Progress and Loading show only a
 * spinner. Error switches the status to the error icon and shows the title and both buttons. Click
 * handlers are set separately and stay attached across renders.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import ru.yandex.mobile.gasstations.R

/**
 * Covers a screen while its operation runs; on an error it tells so, with a button to try again
 * and one to leave.
 */
class OperationProgressOverlayDialog @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    data class State(val state: OperationProgressView.State)

    private val progress = OperationProgressView(context)

    private val title = TextView(context).apply {
        id = R.id.bank_sdk_progress_title
        gravity = Gravity.CENTER
        textSize = 22f
    }

    private val primaryAction = BankButtonView(context).apply {
        id = R.id.bank_sdk_progress_primary_action
        render { BankButtonView.Params.Text(Text.Resource(R.string.bank_sdk_error_retry)) }
    }

    private val subAction = BankButtonView(context).apply {
        id = R.id.bank_sdk_progress_sub_action
        render { BankButtonView.Params.Text(Text.Resource(R.string.bank_sdk_toolbar_close)) }
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(primaryAction, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(subAction, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun render(state: State) {
        // Null here for Progress, Loading and Hidden, so each non-error state gets the same
        // spinner layout; the visibility check below handles Hidden.
        val error = state.state as? OperationProgressView.State.Error
        // Only Hidden hides the overlay. Loading and Progress keep the screen covered, with the
        // title and buttons gone.
        isVisible = state.state != OperationProgressView.State.Hidden
        progress.render(
            if (error == null) OperationProgressView.Model.Progress
            else OperationProgressView.Model.Status(OperationProgressView.StatusIcon.ERROR)
        )
        title.isVisible = error != null
        // Set to null outside the error state, so a title from an earlier failure does not linger.
        title.text = error?.title?.toCharSequence(context)
        primaryAction.isVisible = error != null
        subAction.isVisible = error != null
    }

    fun setPrimaryActionClickListener(listener: () -> Unit) {
        primaryAction.setOnClickListener { listener() }
    }

    fun setSubActionClickListener(listener: () -> Unit) {
        subAction.setOnClickListener { listener() }
    }
}
