/*
 * Binds a top dashboard button item to its image view each time the holder is bound, forwarding
 * clicks to the String callback given at construction.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import android.animation.AnimatorInflater
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.yandex.bank.core.utils.bindImage
import dashboardmodel.DashboardTopButtonItem
import dashboardui.DashboardTopButtonClickListener
import databinding.DashboardTopButtonBinding
import ru.yandex.mobile.gasstations.R

// On every bind: tag, click handling, icon and press animation of the top button.
private class DashboardTopButtonConfig(
    private val onClickListener: (String) -> Unit,
) : Function1<AdapterDelegateViewBindingViewHolder<DashboardTopButtonItem, DashboardTopButtonBinding>, Unit> {
    override fun invoke(viewHolder: AdapterDelegateViewBindingViewHolder<DashboardTopButtonItem, DashboardTopButtonBinding>) {
        // The work runs inside bind because the item is only available once the adapter binds a
        // position, so a recycled view gets fresh values.
        viewHolder.bind {
            with(viewHolder.binding.root) {
                tag = viewHolder.item.tag
                setOnClickListener(DashboardTopButtonClickListener(onClickListener, viewHolder))
                bindImage(viewHolder.item.image, this)
                // The animator is reloaded from resources on each bind, which gives the view its
                // press scaling.
                stateListAnimator =
                    AnimatorInflater.loadStateListAnimator(
                        viewHolder.context,
                        R.animator.bank_sdk_click_scale_animator
                    )
            }
        }
    }
}
