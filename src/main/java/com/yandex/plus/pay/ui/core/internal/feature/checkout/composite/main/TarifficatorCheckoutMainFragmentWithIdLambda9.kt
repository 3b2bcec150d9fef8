/*
 * Returns the fragment's viewLifecycleOwner lifecycle on every invocation, and this is valid only
 * while the view is alive.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class TarifficatorCheckoutMainFragmentWithIdLambda9(
    private val fragment: Fragment,
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any = fragment.viewLifecycleOwner.lifecycle
}
