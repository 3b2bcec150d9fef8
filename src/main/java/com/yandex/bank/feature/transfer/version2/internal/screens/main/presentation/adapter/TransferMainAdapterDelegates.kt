/*
 * Builds adapter delegates that bind two list item types to view-binding layouts and pass their
 * clicks to callbacks from the caller. The circle-buttons delegate sets its click handler on each
 * bind. The stadium delegate wires its listeners once at inflation and switches visibility on each
 * bind.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.adapter

import androidx.core.view.isInvisible
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.transfer.utils.UnconditionalWidget
import com.yandex.bank.widgets.common.StadiumButtonView
import databinding.BankSdkTransferMainButtonsListBinding
import databinding.BankSdkTransferMainStadiumButtonBinding
import mainlist.CircleButtonsItem
import mainlist.ListItem
import mainlist.StadiumButtonItem

internal fun circleButtonsListMainDelegate(
    listener: ((String) -> Unit)?,
) = adapterDelegateViewBinding<CircleButtonsItem, ListItem, BankSdkTransferMainButtonsListBinding>(
    { inflater, parent -> BankSdkTransferMainButtonsListBinding.inflate(inflater, parent, false) }
) {
    bind {
        with(binding) {
            buttons.render(item.buttons)
            // Set again on each bind; with a null listener the safe call drops clicks.
            buttons.setOnButtonClickListener { id -> listener?.invoke(id) }
        }
    }
}

internal fun stadiumButtonMainDelegate(
    stadiumButtonListener: (StadiumButtonView.ClickedPart) -> Unit,
    widgetListener: (UnconditionalWidget.State) -> Unit,
) = adapterDelegateViewBinding<StadiumButtonItem, ListItem, BankSdkTransferMainStadiumButtonBinding>(
    { inflater, parent ->
        BankSdkTransferMainStadiumButtonBinding.inflate(inflater, parent, false).apply {
            // Set once per inflated view, not per bind, so these lambdas serve every item later
            // bound to this holder.
            widgetView.clickListener = { widgetListener.invoke(it) }
            stadiumButton.clickListener = { stadiumButtonListener.invoke(it) }
        }
    }
) {
    bind {
        with(binding) {
            // With a null state the widget is not rendered and keeps whatever it showed before; it
            // is hidden below.
            item.widgetState?.let(widgetView::render)
            stadiumButton.render(item.button)
            // Only one of the widget and the stadium button is shown; the other keeps its space
            widgetView.isInvisible = item.widgetState == null
            stadiumButton.isInvisible = item.widgetState != null
        }
    }
}
