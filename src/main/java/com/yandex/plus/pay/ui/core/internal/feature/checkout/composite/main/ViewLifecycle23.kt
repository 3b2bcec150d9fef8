/*
 * Supplies the fragment's view lifecycle when called; viewLifecycleOwner throws if the fragment
 * currently has no view.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

/**
 * Supplies the lifecycle of the fragment's view.
 */
private class ViewLifecycle23(
    private val fragment: Fragment,
) : Function0<Lifecycle> {
  public override fun invoke(): Lifecycle = fragment.viewLifecycleOwner.lifecycle
}
