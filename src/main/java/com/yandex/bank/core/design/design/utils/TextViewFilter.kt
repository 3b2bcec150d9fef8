/*
 * A predicate that accepts only TextView instances, so null and other objects give false.
 */
package com.yandex.bank.core.design.design.utils

import android.widget.TextView

public object TextViewFilter : Function1<Any?, Boolean> {
    override fun invoke(view: Any?): Boolean {
        return view is TextView
    }
}
