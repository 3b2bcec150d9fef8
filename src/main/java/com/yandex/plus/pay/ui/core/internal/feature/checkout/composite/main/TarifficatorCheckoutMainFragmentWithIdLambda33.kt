/*
 * Each call returns the fragment's current view Lifecycle as Any, so the caller never gets a stale
 * one.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class TarifficatorCheckoutMainFragmentWithIdLambda33(
    private val fragment: Fragment,
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any = fragment.viewLifecycleOwner.lifecycle
}
