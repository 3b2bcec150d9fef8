/*
 * Resolves the list of checkout cards from the fragment's current view, taking the property being
 * read for error messages only.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

/**
 * Looks up the checkout cards list in the fragment's view.
 */
@Suppress("FunctionName", "PrivatePropertyName")
private class CheckoutCardsRecyclerLookup(
    private val fragment: Fragment,
) : Function1<KProperty<*>, RecyclerView> {
  /**
   * Fixed id resolved on every call; nothing is cached, so each read repeats the lookup.
   */
  private val viewId: Int = R.id.checkout_cards_recycler

  public override operator fun invoke(property: KProperty<*>): RecyclerView = try {
    // requireView() throws while the fragment has no view, so read only between view creation and
    // destruction of the view.
    fragment.requireView().findViewById<View>(viewId) as RecyclerView
  } catch (e: ClassCastException) {
    // A view of another type is rethrown with the property name attached.
    throw RuntimeException("Invalid view binding (see cause) for $property", e)
  }
}
