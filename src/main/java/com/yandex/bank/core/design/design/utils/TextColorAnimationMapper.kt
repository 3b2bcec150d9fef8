/*
 * Maps an object, which must be a TextView, to a text-color animation task seeded with that view's
 * current default text color.
 */
package com.yandex.bank.core.design.design.utils

import android.widget.TextView
import animation.TaskExecutor

internal object TextColorAnimationMapper : (Any?) -> TaskExecutor.ResultsExecutor {
    override fun invoke(view: Any?): TaskExecutor.ResultsExecutor {
        return TaskExecutor.ResultsExecutor(
            view as TextView,
            view.textColors.defaultColor,
        )
    }
}
