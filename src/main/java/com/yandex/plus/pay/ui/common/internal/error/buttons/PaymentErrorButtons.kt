package com.yandex.plus.pay.ui.common.internal.error.buttons

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.view.isVisible
import ru.yandex.mobile.gasstations.R

/** The payment error screen's main button and, under it, its optional second one. */
internal class PaymentErrorButtonsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
        inflate(context, R.layout.pay_sdk_view_error_buttons, this)
    }
}

/** Shows the buttons' texts (the second one only when there is one) and hands their taps on. */
internal class PaymentErrorButtonsViewController(
    buttonsView: PaymentErrorButtonsView,
    onPrimaryButtonClick: () -> Unit,
    onSecondaryButtonClick: () -> Unit,
) {
    private val primary: Button = buttonsView.findViewById(R.id.pay_sdk_error_primary_button)
    private val secondary: Button = buttonsView.findViewById(R.id.pay_sdk_error_secondary_button)

    init {
        primary.setOnClickListener { onPrimaryButtonClick() }
        secondary.setOnClickListener { onSecondaryButtonClick() }
    }

    fun bind(primaryText: String, secondaryText: String?) {
        primary.text = primaryText
        secondary.isVisible = secondaryText != null
        secondary.text = secondaryText
    }
}
