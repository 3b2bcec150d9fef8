/*
 * A predicate that keeps a TextView only when it is absent from the excluded list; other input
 * fails the cast.
 */
package com.yandex.bank.core.design.design.utils

import android.view.View
import android.widget.TextView

internal class TextColorExceptFilter(
    private val exceptViews: List<View>,
) : Function1<Any?, Boolean> {
    override fun invoke(view: Any?): Boolean {
        return view as TextView !in exceptViews
    }
}
