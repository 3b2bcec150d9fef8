/*
 * Builds a list adapter delegate that shows PaymentItem entries of SavingsCell lists through
 * PaymentItemBinding. Each bind starts the icon load, fills the title, description and amounts,
 * and attaches ellipsizing and click listeners. The icon request kept from the bind is disposed
 * when the view is recycled.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates

import adapterdsl.adapterDelegateViewBinding
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.ext.view.setTextColorFromAttr
import com.yandex.bank.core.utils.loadImage
import databinding.PaymentItemBinding
import ellipsize.EllipsizeOnLayoutChangeListener
import items.PaymentItem
import listeners.PaymentClickListener
import models.ImageModel
import models.SavingsCell
import ru.yandex.mobile.gasstations.R

internal fun paymentAdapterDelegateImpl(
    onClick: (PaymentItem) -> Unit
) = adapterDelegateViewBinding<PaymentItem, SavingsCell, PaymentItemBinding>(
    viewBinding = {
        inflater: LayoutInflater,
        parent: ViewGroup ->
        PaymentItemBinding.inflate(
            inflater,
            parent
        )
    }
) {
    // Icon load started by the latest bind, kept so onViewRecycled can dispose it.
    var iconRequest: ImageModel.Request? = null

    onBind { payload ->
        iconRequest = loadImage(
            model = item.icon,
            imageView = binding.transactionIcon
        )
        binding.transactionTitle.text = item.title
        binding.transactionDescription.text = item.description
        binding.amount.text = item.amount?.text
        // Both amounts always use the secondary text color, whatever the item's amount.
        binding.amount.setTextColorFromAttr(R.attr.bankColor_textIcon_secondary)

        val secondaryAmountText = item.secondaryAmount?.text
        // Hidden when the secondary amount or its text is null or blank, for example "  ".
        binding.secondaryAmount.isVisible = !secondaryAmountText.isNullOrBlank()
        binding.secondaryAmount.text = secondaryAmountText
        binding.secondaryAmount.setTextColorFromAttr(R.attr.bankColor_textIcon_secondary)

        binding.transactionTitle.addOnLayoutChangeListener(
            EllipsizeOnLayoutChangeListener(binding.transactionTitle)
        )
        binding.transactionDescription.addOnLayoutChangeListener(
            EllipsizeOnLayoutChangeListener(binding.transactionDescription)
        )

        // The click listener receives this holder scope, so the handler can reach the bound item.
        itemView.setOnClickListener(
            PaymentClickListener(onClick, this)
        )

        // Set on every bind: the icon stub is shown and the error message is hidden.
        binding.transactionIconStub.isVisible = true
        binding.errorMessage.isVisible = false
    }

    onViewRecycled {
        iconRequest?.dispose()
    }
}
