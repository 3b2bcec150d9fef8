/*
 * A frame layout that inflates its loading layout into itself on creation, so it can be declared
 * directly in layout files.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import ru.yandex.mobile.gasstations.R
import viewutils.inflateLayout

internal class SilentPaymentLoadingView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    init {
        inflateLayout(R.layout.pay_sdk_view_silent_payment_loading)
    }
}
