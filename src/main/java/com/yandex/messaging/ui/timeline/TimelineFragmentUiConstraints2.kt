/*
 * Spreads a view over ui.rootView's area: width and height are 0, and top, bottom, start and end
 * each link to the same side of the root view, after applyDefaults.
 */
package com.yandex.messaging.ui.timeline

import com.yandex.dsl.views.layouts.constraint.ConstraintSetBuilder
import com.yandex.messaging.utils.Dimens
import kotlin.jvm.internal.Lambda
import y80.ConstraintScope

private class TimelineFragmentUiConstraints2(
    private val builder: ConstraintSetBuilder,
    private val ui: TimelineFragmentUi,
) : Lambda<Unit>(1), Function1<ConstraintScope, Unit> {
    override fun invoke(scope: ConstraintScope) {
        with(scope) {
            width = 0
            height = 0
            applyDefaults()
            // Only the bottom link is wrapped in builder.margin, so the view stops 1dp above the
            // root's bottom while top, start and end sit flush with the root.
            builder.setConstraints(
                scope.link(ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.TOP, ui.rootView),
                builder.margin(
                    scope.link(ConstraintSetBuilder.Side.BOTTOM to ConstraintSetBuilder.Side.BOTTOM, ui.rootView),
                    Dimens.dp(1),
                ),
                scope.link(ConstraintSetBuilder.Side.START to ConstraintSetBuilder.Side.START, ui.rootView),
                scope.link(ConstraintSetBuilder.Side.END to ConstraintSetBuilder.Side.END, ui.rootView),
            )
        }
    }
}
