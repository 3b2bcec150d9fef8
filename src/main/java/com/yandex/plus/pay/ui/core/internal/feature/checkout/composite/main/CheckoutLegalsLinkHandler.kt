package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import uiconfig.UrlLauncher

/**
 * Opens links from the checkout legals through [UrlLauncher.launchUrl].
 */
@Suppress("FunctionName")
private class CheckoutLegalsLinkHandler(
    private val `receiver`: UrlLauncher,
) : Function1<String, Unit> {
  /**
   * The url is passed on unchanged, with no check or rewrite here.
   */
  public override fun invoke(url: String) {
    `receiver`.launchUrl(url)
  }
}
