/*
 * Resolves the checkout card image from the fragment's current view, taking the property being
 * read for error messages only.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty
import ru.yandex.mobile.gasstations.R

/**
 * Looks up the checkout card image in the fragment's view.
 */
@Suppress("FunctionName", "PrivatePropertyName")
private class CheckoutCardImageLookup(
    private val fragment: Fragment,
) : Function1<KProperty<*>, ImageView> {
  /**
   * Fixed id resolved on every call; nothing is cached, so each read repeats the lookup.
   */
  private val viewId: Int = R.id.checkout_card_image

  public override operator fun invoke(property: KProperty<*>): ImageView = try {
    // requireView() throws while the fragment has no view, so read only between view creation and
    // destruction.
    fragment.requireView().findViewById<View>(viewId) as ImageView
  } catch (e: ClassCastException) {
    // A view of another type is rethrown with the property name attached.
    throw RuntimeException("Invalid view binding (see cause) for $property", e)
  }
}
