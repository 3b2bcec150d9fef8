/*
 * Stateless singleton that sizes a view to wrap its content in both directions, then calls the
 * scope's applyDefaults.
 */
package com.yandex.messaging.ui.timeline

import android.view.ViewGroup
import kotlin.jvm.internal.Lambda
import y80.ConstraintScope

private object TimelineFragmentUiConstraints18 : Lambda<Unit>(1), Function1<ConstraintScope, Unit> {
    override fun invoke(scope: ConstraintScope) {
        with(scope) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            applyDefaults()
        }
    }
}
