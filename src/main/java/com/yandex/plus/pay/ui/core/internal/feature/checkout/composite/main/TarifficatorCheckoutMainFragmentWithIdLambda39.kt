/*
 * Returns the lifecycle owned by the fragment's current view and reads it fresh on every call.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class TarifficatorCheckoutMainFragmentWithIdLambda39(
    private val fragment: Fragment,
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any = fragment.viewLifecycleOwner.lifecycle
}
