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

    enum class StatusIcon(val drawableRes: Int) {
        SUCCESS(R.drawable.bank_sdk_status_success),
        ERROR(R.drawable.bank_sdk_status_error),
        TIMEOUT(R.drawable.bank_sdk_status_timeout)
    }

    private val progress = ProgressBar(context).also { addView(it, LayoutParams(SIZE, SIZE, Gravity.CENTER)) }

    private val statusIcon = ImageView(context).also { addView(it, LayoutParams(SIZE, SIZE, Gravity.CENTER)) }

    var model: Model = Model.Progress
        private set

    fun render(model: Model) {
        this.model = model
        progress.isVisible = model is Model.Progress
        statusIcon.isVisible = model is Model.Status
        if (model is Model.Status) statusIcon.setImageResource(model.icon.drawableRes)
    }

    private companion object {
        const val SIZE = 160
    }
}
