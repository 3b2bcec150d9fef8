package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.utils

import androidx.fragment.app.Fragment

internal class FragmentOwnerProducer(
    private val fragment: Fragment
) : () -> Any {
    /**
     * Returns the same fragment instance on every call.
     */
    override fun invoke(): Any {
        /**
         * Need return fragment. Cast to Owner interface is done inside viewModels func
         * */
        return fragment
    }
}
