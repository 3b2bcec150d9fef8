/*
 * Resolves the payments card from the fragment's current view, taking the property being read for
 * error messages only.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.view.View
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

/**
 * Looks up the payments card in the fragment's view; the view may be absent.
 */
@Suppress("FunctionName", "PrivatePropertyName")
private class CheckoutPaymentsCardLookup(
    private val fragment: Fragment,
) : Function1<KProperty<*>, CardView?> {
  /**
   * Fixed id resolved on every call; nothing is cached.
   */
  private val viewId: Int = R.id.checkout_payments_card

  public override operator fun invoke(property: KProperty<*>): CardView? = try {
    // The nullable cast turns a missing view into null, but requireView() still throws without a
    // fragment view and a wrong type still fails.
    fragment.requireView().findViewById<View>(viewId) as CardView?
  } catch (e: ClassCastException) {
    // A view of another type is rethrown with the property name attached.
    throw RuntimeException("Invalid view binding (see cause) for $property", e)
  }
}
