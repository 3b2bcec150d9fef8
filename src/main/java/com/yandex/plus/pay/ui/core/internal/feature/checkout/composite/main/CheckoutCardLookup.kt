/*
 * Resolves the checkout card from the fragment's current view, taking the property being read for
 * error messages only.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.view.View
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

/**
 * Looks up the checkout card in the fragment's view.
 */
@Suppress("FunctionName", "PrivatePropertyName")
private class CheckoutCardLookup(
    private val fragment: Fragment,
) : Function1<KProperty<*>, CardView> {
  /**
   * Fixed id resolved on every call; nothing is cached, so each read repeats the lookup.
   */
  private val viewId: Int = R.id.checkout_card

  public override operator fun invoke(property: KProperty<*>): CardView = try {
    // requireView() throws while the fragment has no view, so read only between view creation and
    // destruction.
    fragment.requireView().findViewById<View>(viewId) as CardView
  } catch (e: ClassCastException) {
    // A view of another type is rethrown with the property name attached.
    throw RuntimeException("Invalid view binding (see cause) for $property", e)
  }
}
