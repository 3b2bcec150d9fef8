/*
 * Wraps a fixed fragment as a function that returns it each call.
 */
package com.yandex.plus.pay.ui.internal.utils

import androidx.fragment.app.Fragment

internal class TarifficatorFragmentOwner(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
