/*
 * Shows the checkout loading screen as a fragment built on a layout resource. When its view is
 * created, it logs a checkout event once and pads the root view for the top and bottom insets.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.loading

import android.os.Bundle
import android.view.View
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import fragments.BaseTarifficatorFragment
import insets.applyInsets
import ru.yandex.mobile.gasstations.R

internal class TarifficatorCheckoutLoadingFragment : BaseTarifficatorFragment(
    R.layout.pay_sdk_fragment_tarifficator_checkout_loading
) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state is present only when the fragment is recreated, so the log entry is written
        // on first creation and not again after a recreation.
        if (savedInstanceState == null) {
            dependencies.logger().log(PayUILogTag.CHECKOUT, "Checkout loading screen")
        }
        view.applyInsets {
            top()
            bottom()
        }
    }
}
