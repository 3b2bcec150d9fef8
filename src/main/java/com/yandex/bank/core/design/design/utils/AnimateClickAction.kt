/*
 * Adapts a nullable click listener into a no-argument function that, when invoked, reports a click
 * on the container view.
 */
package com.yandex.bank.core.design.design.utils

import android.view.View
import android.view.ViewGroup

internal class AnimateClickAction(
    private val clickListener: View.OnClickListener?,
    private val container: ViewGroup,
) : Function0<Unit> {
    override fun invoke() {
        clickListener?.onClick(container)
    }
}
