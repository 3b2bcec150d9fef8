/*
 * Supplies the fragment's view lifecycle on demand, and it must be called while the fragment has a
 * view.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class TarifficatorCheckoutMainFragmentWithIdLambda37(
    private val fragment: Fragment,
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any = fragment.viewLifecycleOwner.lifecycle
}
