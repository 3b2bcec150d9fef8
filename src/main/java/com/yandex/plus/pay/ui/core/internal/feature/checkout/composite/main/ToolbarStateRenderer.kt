/*
 * Adapts the toolbar controller into a suspending function, so a collector of toolbar states can
 * render each one as it arrives.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarState

/**
 * Passes each toolbar state to [PlusPayToolbarController.applyState].
 */
@Suppress("FunctionName")
private class ToolbarStateRenderer(
    private val `receiver`: PlusPayToolbarController,
) : suspend (PlusPayToolbarState) -> Unit {
  /**
   * Suspending only to match the function type; the state is applied directly.
   */
  public override suspend fun invoke(state: PlusPayToolbarState) {
    `receiver`.applyState(state)
  }
}
