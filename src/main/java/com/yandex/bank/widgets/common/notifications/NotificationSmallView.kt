package com.yandex.bank.widgets.common.notifications

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.yandex.bank.core.utils.ColorModel
import ru.yandex.mobile.gasstations.R

/** A short notification on a product, on a tinted background (layout bank_sdk_notification_small_view). */
class NotificationSmallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    val binding = Binding(LayoutInflater.from(context).inflate(R.layout.bank_sdk_notification_small_view, this, true).findViewById(R.id.notificationText))

    init {
        setBackgroundResource(R.drawable.bank_sdk_notification_small_background)
    }

    class Binding(val notificationText: TextView)

    /** The text and its colours; a null colour keeps the one shown before. */
    data class State(val text: CharSequence?, val backgroundColor: ColorModel?, val textColor: ColorModel?)
}
