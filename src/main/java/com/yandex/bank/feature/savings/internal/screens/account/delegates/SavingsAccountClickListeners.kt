package com.yandex.bank.feature.savings.internal.screens.account.delegates

import android.view.View
import savingsitems.DocumentItem
import com.yandex.bank.core.common.ui.delegates.ViewBindingAdapterDelegate

/** A document button's tap: [onButtonClick] gets the widget's id and the button's link. */
class DocumentButtonClickListener(
    private val onButtonClick: (String, String) -> Unit,
    private val button: DocumentItem.Document.Button,
    private val holder: ViewBindingAdapterDelegate.Holder<DocumentItem.Document, *>,
) : View.OnClickListener {
    override fun onClick(v: View?) = onButtonClick(holder.item.id, button.action)
}

/** A tap on the interest widget opens its link, if it has one. */
class ButtonClickListener(
    private val holder: ViewBindingAdapterDelegate.Holder<DocumentItem.InterestWidgetItem, *>,
    private val onButtonClick: (String, String) -> Unit,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.item.action?.let { onButtonClick(holder.item.id, it) }
    }
}

/** Once the interest's months are shown, the list shows the last (the current) one. */
class ItemClickHandler(private val holder: ViewBindingAdapterDelegate.Holder<DocumentItem.InterestWidgetItem, InterestWidgetBinding>) : Runnable {
    override fun run() = holder.binding.details.scrollToPosition(holder.item.details.lastIndex.coerceAtLeast(0))
}
