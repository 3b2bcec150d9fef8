/*
 * Stacks a view under ui.pinnedMessageSlot. Width is 0 and height -2, then its top links to the
 * slot's bottom, and its start and end come from ConstraintSides.of on the scope.
 */
package com.yandex.messaging.ui.timeline

import b1.ConstraintSides
import com.yandex.dsl.views.layouts.constraint.ConstraintSetBuilder
import kotlin.jvm.internal.Lambda
import y80.ConstraintScope

private class TimelineFragmentUiConstraints4(
    private val builder: ConstraintSetBuilder,
    private val ui: TimelineFragmentUi,
) : Lambda<Unit>(1), Function1<ConstraintScope, Unit> {
    override fun invoke(scope: ConstraintScope) {
        with(scope) {
            width = 0
            // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the
            // content while the width follows the constraints.
            height = -2
            applyDefaults()
            builder.setConstraints(
                scope.linkTo(ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.BOTTOM, ui.pinnedMessageSlot),
                ConstraintSides.of(ConstraintSetBuilder.Side.START, ConstraintSetBuilder.Side.START, scope, 0),
                ConstraintSides.of(ConstraintSetBuilder.Side.END, ConstraintSetBuilder.Side.END, scope, 0)
            )
        }
    }
}
