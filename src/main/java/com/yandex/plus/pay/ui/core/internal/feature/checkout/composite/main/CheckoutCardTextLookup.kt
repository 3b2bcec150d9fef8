/*
 * Resolves the checkout card text from the fragment's current view, taking the property being read
 * for error messages only.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

/**
 * Looks up the checkout card text in the fragment's view.
 */
@Suppress("FunctionName", "PrivatePropertyName")
private class CheckoutCardTextLookup(
    private val fragment: Fragment,
) : Function1<KProperty<*>, TextView> {
  /**
   * Fixed id resolved on every call; nothing is cached, so each read repeats the lookup.
   */
  private val viewId: Int = R.id.checkout_card_text

  public override operator fun invoke(property: KProperty<*>): TextView = try {
    // requireView() throws while the fragment has no view, so read only between view creation and
    // destruction.
    fragment.requireView().findViewById<View>(viewId) as TextView
  } catch (e: ClassCastException) {
    // A view of another type is rethrown with the property name attached.
    throw RuntimeException("Invalid view binding (see cause) for $property", e)
  }
}
