package com.yandex.messaging.activity

import androidx.coordinatorlayout.widget.CoordinatorLayout

import kotlin.jvm.functions.Function2

/**
 * The two-int LayoutParams constructor as a (width, height) factory.
 */
internal object CoordinatorLayoutParamsFactory : Function2<Int, Int, CoordinatorLayout.LayoutParams> {
    /**
     * p1 is width and p2 is height, in pixels or MATCH_PARENT/WRAP_CONTENT.
     */
    override fun invoke(p1: Int, p2: Int): CoordinatorLayout.LayoutParams {
        return CoordinatorLayout.LayoutParams(p1, p2)
    }
}
