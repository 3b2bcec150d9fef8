package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.view.isVisible
import ru.yandex.mobile.gasstations.R

/**
 * Shows an operation in progress, then its outcome as an icon.
 */
class OperationProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    sealed interface Model {
        object Progress : Model
        data class Status(val icon: StatusIcon) : Model
    }

    /** The outcome to show: an icon, or none yet while the operation runs. */
    sealed interface Status : Model {
        data class Icon(val icon: StatusIcon) : Status
        object Empty : Status
    }

    /** Where an operation that a screen runs over its content stands. */
    sealed interface State {
        /** No operation: the content is shown. */
        object Hidden : State
        object Progress : State
        /** A load that may take a while. */
        object Loading : State
        data class Error(val title: com.yandex.bank.core.utils.text.Text) : State
    }

    enum class StatusIcon(val drawableRes: Int) {
        SUCCESS(R.drawable.bank_sdk_status_success),
        ERROR(R.drawable.bank_sdk_status_error),
        TIMEOUT(R.drawable.bank_sdk_status_timeout)
    }

    private val progress = ProgressBar(context).also { addView(it, LayoutParams(SIZE, SIZE, Gravity.CENTER)) }

    private val statusIcon = ImageView(context).also { addView(it, LayoutParams(SIZE, SIZE, Gravity.CENTER)) }

    var model: Model = Model.Progress
        private set

    fun render(status: Model) {
        this.model = status
        val icon = (status as? Model.Status)?.icon ?: (status as? Status.Icon)?.icon
        progress.isVisible = icon == null
        statusIcon.isVisible = icon != null
        icon?.let { statusIcon.setImageResource(it.drawableRes) }
    }

    /** Shows an operation's [state]: a spinner while it runs, the error icon once it failed. */
    fun render(state: State) = render(
        if (state is State.Error) Model.Status(StatusIcon.ERROR) else Model.Progress
    )

    private companion object {
        const val SIZE = 160
    }
}
