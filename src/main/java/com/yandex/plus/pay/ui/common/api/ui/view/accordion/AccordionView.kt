/*
 * A ConstraintLayout with no default style whose children are inflated from the accordion layout.
 */
package com.yandex.plus.pay.ui.common.api.ui.view.accordion

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import ru.yandex.mobile.gasstations.R
import viewutils.DimensionUtils.inflate

internal class AccordionView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0, 0) {
    init {
        // Done in init, so the children exist once construction returns.
        inflate(this, R.layout.pay_sdk_view_accordion)
    }
}
