/*
 * Inflates the credit account loading row and wraps its shimmer root in a view binding.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import databinding.CreditAccountLoaderBinding
import ru.yandex.mobile.gasstations.R

private object CreditAccountLoaderViewHolderFactory : Function2<LayoutInflater, ViewGroup, CreditAccountLoaderBinding> {
    override fun invoke(layoutInflater: LayoutInflater, parent: ViewGroup): CreditAccountLoaderBinding {
        // Passing false gives the view the parent's layout params without attaching it; a root
        // that isn't a ShimmerFrameLayout makes the cast throw.
        val rootView = layoutInflater
            .inflate(R.layout.bank_sdk_item_dashboard_credit_account_loading, parent, false)
            as ShimmerFrameLayout
        return CreditAccountLoaderBinding(rootView)
    }
}
