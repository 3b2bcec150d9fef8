package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.loading

import android.os.Bundle
import android.view.View
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.KoinTarifficatorCheckoutDependencies
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import fragment.BaseFragment
import insets.applyInsets
import ru.yandex.mobile.gasstations.R

class TarifficatorCheckoutLoadingFragment : BaseFragment(
    R.layout.pay_sdk_fragment_tarifficator_checkout_loading
) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logs only on first creation, not when the view is rebuilt from saved state, so one visit
        // logs once.
        if (savedInstanceState == null) {
            // Throws ClassCastException if the dependencies are of another type.
            val dependencies = getDependencies() as KoinTarifficatorCheckoutDependencies
            dependencies.sdkConfig.log(PayUILogTag.CHECKOUT, "Checkout loading screen")
        }
        view.applyInsets {
            top()
            bottom()
        }
    }
}
