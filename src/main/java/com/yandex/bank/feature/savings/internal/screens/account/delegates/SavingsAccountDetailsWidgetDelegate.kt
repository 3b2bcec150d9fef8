/*
 * Builds a list adapter delegate that shows a DocumentItem.Details as a title followed by one
 * inflated row per button, with dividers between rows. A title tap passes the item id out. A row
 * tap passes the id with the row's displayed value. Each time the view is attached, the id is
 * reported as shown.
 */
package com.yandex.bank.feature.savings.internal.screens.account.delegates

import android.view.LayoutInflater
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.utils.ext.view.bindText
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.BankSdkSavingsWidgetDetailsDividerBinding
import databinding.DetailsButtonBinding
import databinding.DetailsWidgetBinding
import listitem.Banner
import savingsitems.DocumentItem
import util.dpToPx

internal fun createDetailsWidgetDelegate(
    onTitleClick: (String) -> Unit,
    onCopyButtonClick: (analyticsId: String, text: String) -> Unit,
    onShow: (analyticsId: String) -> Unit,
) = adapterDelegateViewBinding<DocumentItem.Details, Banner, DetailsWidgetBinding>(
    { layoutInflater, root ->
        DetailsWidgetBinding.inflate(layoutInflater, root, false)
    }
) {
    // This listener is set once, when the holder is created, but it reads item on each click, so
    // it reports whichever item is bound at that moment.
    binding.title.setOnClickListener { onTitleClick(item.id) }
    bind {
        binding.title.bindText(item.title)
        // A view bound again drops the rows of the item it showed before.
        binding.root.removeViews(1, binding.root.childCount - 1)
        item.buttons.forEachIndexed { index, button ->
            val buttonBinding = DetailsButtonBinding.inflate(
                LayoutInflater.from(context),
                binding.root,
                true
            )

            // Label and value are resolved to text with the view's context before they are shown.
            buttonBinding.label.text = button.label.toCharSequence(context)
            buttonBinding.value.text = button.value.toCharSequence(context)
            buttonBinding.root.setOnClickListener {
                // The value is read back from the view rather than from button, so the copied text
                // is exactly what is displayed.
                onCopyButtonClick(item.id, buttonBinding.value.text.toString())
            }

            // Dividers go only between buttons, not after the last one
            if (index < item.buttons.size - 1) {
                // For three buttons, indexes 0 and 1 get a divider, giving button, divider,
                // button, divider, button.
                BankSdkSavingsWidgetDetailsDividerBinding.inflate(
                    LayoutInflater.from(context),
                    binding.root,
                    true
                )
            }
        }
    }
    // Reports the widget as shown
    onViewAttachedToWindow {
        // This runs on every attach, so a row scrolled back into view reports again.
        onShow(item.id)
    }
}

private val defaultOffset = (-4).dpToPx()
