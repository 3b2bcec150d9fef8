/*
 * A predicate that accepts only ImageView instances; null and other types give false.
 */
package com.yandex.bank.core.design.design.utils

import android.widget.ImageView

public object ImageViewFilter : Function1<Any?, Boolean> {
    override fun invoke(view: Any?): Boolean {
        return view is ImageView
    }
}
