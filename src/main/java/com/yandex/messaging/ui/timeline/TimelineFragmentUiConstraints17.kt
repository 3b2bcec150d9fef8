/*
 * Sizes a view to 0 width and 48dp height, then pins its bottom, start and end edges through the
 * shared ConstraintSetBuilder, each with an 8dp margin. It is a one-argument function applied to a
 * ConstraintScope.
 */
package com.yandex.messaging.ui.timeline

import b1.ConstraintSides
import com.yandex.dsl.views.layouts.constraint.ConstraintSetBuilder
import com.yandex.messaging.utils.Dimens
import kotlin.jvm.internal.Lambda
import y80.ConstraintScope

private class TimelineFragmentUiConstraints17(
    private val builder: ConstraintSetBuilder,
) : Lambda<Unit>(1), Function1<ConstraintScope, Unit> {
    override fun invoke(scope: ConstraintScope) {
        with(scope) {
            // Width 0 works with the start and end entries below, so the horizontal size comes
            // from those constraints less the two 8dp margins.
            width = 0
            height = Dimens.dp(48)
            // All three edges go into a single setConstraints call, each wrapped in builder.margin
            // with the same 8dp, and no top constraint is given.
            builder.setConstraints(
                builder.margin(
                    ConstraintSides.of(ConstraintSetBuilder.Side.BOTTOM, ConstraintSetBuilder.Side.BOTTOM, scope, 0),
                    Dimens.dp(8),
                ),
                builder.margin(
                    ConstraintSides.of(ConstraintSetBuilder.Side.START, ConstraintSetBuilder.Side.START, scope, 0),
                    Dimens.dp(8),
                ),
                builder.margin(
                    ConstraintSides.of(ConstraintSetBuilder.Side.END, ConstraintSetBuilder.Side.END, scope, 0),
                    Dimens.dp(8),
                )
            )
        }
    }
}
