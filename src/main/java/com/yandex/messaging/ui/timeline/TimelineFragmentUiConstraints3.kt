/*
 * Places a view directly under ui.rootView, with width and height 0 so the constraints set its
 * size. Its top links to the root's bottom, and its start and end come from ConstraintSides.of on
 * the scope with 0 as the last argument.
 */
package com.yandex.messaging.ui.timeline

import b1.ConstraintSides
import com.yandex.dsl.views.layouts.constraint.ConstraintSetBuilder
import kotlin.jvm.internal.Lambda
import y80.ConstraintScope

private class TimelineFragmentUiConstraints3(
    private val builder: ConstraintSetBuilder,
    private val ui: TimelineFragmentUi,
) : Lambda<Unit>(1), Function1<ConstraintScope, Unit> {
    override fun invoke(scope: ConstraintScope) {
        with(scope) {
            width = 0
            height = 0
            applyDefaults()
            builder.setConstraints(
                scope.link(ConstraintSetBuilder.Side.TOP to ConstraintSetBuilder.Side.BOTTOM, ui.rootView),
                ConstraintSides.of(ConstraintSetBuilder.Side.START, ConstraintSetBuilder.Side.START, scope, 0),
                ConstraintSides.of(ConstraintSetBuilder.Side.END, ConstraintSetBuilder.Side.END, scope, 0)
            )
        }
    }
}
