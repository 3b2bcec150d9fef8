/*
 * Gives the fragment's view Lifecycle, read again on every call and typed only as Any for the
 * caller.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class TarifficatorCheckoutMainFragmentWithIdLambda27(
    private val fragment: Fragment,
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any = fragment.viewLifecycleOwner.lifecycle
}
