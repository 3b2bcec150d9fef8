/*
 * A predicate that keeps an ImageView only when it is not in the excluded list; input that is not
 * an ImageView fails the cast.
 */
package com.yandex.bank.core.design.design.utils

import android.view.View
import android.widget.ImageView

internal class ImageAlphaExceptFilter(
    private val exceptViews: List<View>,
) : Function1<Any?, Boolean> {
    override fun invoke(view: Any?): Boolean {
        return view as ImageView !in exceptViews
    }
}
