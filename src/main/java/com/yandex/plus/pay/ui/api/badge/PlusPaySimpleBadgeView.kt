/*
 * A ConstraintLayout that inflates its badge layout into itself during construction, so its child
 * views can be looked up as soon as it exists.
 */
package com.yandex.plus.pay.ui.api.badge

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import ru.yandex.mobile.gasstations.R
import viewutils.inflateLayout

public class PlusPaySimpleBadgeView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    init {
        inflateLayout(R.layout.pay_sdk_view_simple_badge)
    }
}
