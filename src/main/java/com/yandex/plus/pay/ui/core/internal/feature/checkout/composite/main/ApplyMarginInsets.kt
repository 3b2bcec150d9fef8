/*
 * Wraps applyMargin so an insets scope can be handed over as a plain function value.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import insets.InsetsScope

/**
 * System insets applied as margin.
 */
private object ApplyMarginInsets : Function1<InsetsScope, Unit> {
  public override fun invoke(it: InsetsScope) {
    it.applyMargin()
  }
}
