/*
 * Toolbar view that inflates its layout when constructed; PlusPayToolbarController then finds its
 * child views in it by id.
 */
package com.yandex.plus.pay.ui.api.toolbar

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import ru.yandex.mobile.gasstations.R
import viewutils.inflateLayout

internal class PlusPayToolbar(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0, 0) {

    init {
        inflateLayout(R.layout.pay_sdk_view_toolbar)
    }
}
