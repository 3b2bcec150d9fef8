/*
 * Inflates the top button layout and wraps its root image view in the button's view binding.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import databinding.DashboardTopButtonBinding
import ru.yandex.mobile.gasstations.R

private object DashboardTopButtonViewHolderFactory : Function2<LayoutInflater, ViewGroup, DashboardTopButtonBinding> {

    override fun invoke(layoutInflater: LayoutInflater, parent: ViewGroup): DashboardTopButtonBinding {
        // The view is not attached to the parent here, and the cast throws if the layout root is
        // not an AppCompatImageView.
        val rootView = layoutInflater
            .inflate(R.layout.bank_sdk_top_button_layout, parent, false)
            as AppCompatImageView
        return DashboardTopButtonBinding(rootView)
    }
}
