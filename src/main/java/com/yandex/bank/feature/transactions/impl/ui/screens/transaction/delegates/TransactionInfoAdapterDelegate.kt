/*
 * Builds the adapter delegate that shows a TransactionInfoItem in a list of SavingsCell items. The
 * view binding is put together by hand. The layout is inflated, its three child views are looked
 * up by ID and wrapped in the binding. Each bind then copies the item's title, text and optional
 * image into those views.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction.delegates

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.utils.loadInto
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsCell
import zs.TransactionInfoItem
import os.BankSdkItemTransactionInfoBinding

/**
 * Each child view is looked up once, when the view is created. A missing one throws a
 * NullPointerException that names the resource, so a layout mismatch fails at inflation rather
 * than during a later bind.
 */
fun transactionInfoAdapterDelegate() =
    adapterDelegateViewBinding<TransactionInfoItem, SavingsCell, BankSdkItemTransactionInfoBinding>(
        viewBinding = { layoutInflater, parent ->
            val rootView = layoutInflater.inflate(R.layout.bank_sdk_item_transaction_info, parent, false)

            // Fails the way generated view bindings do when a required child view is absent
            fun missingView(id: Int): Nothing =
                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

            val infoText = ViewBindings.findChildViewById<TextView>(rootView, R.id.infoText)
                ?: missingView(R.id.infoText)
            val infoTitle = ViewBindings.findChildViewById<TextView>(rootView, R.id.infoTitle)
                ?: missingView(R.id.infoTitle)
            val transactionInfoRightImage =
                ViewBindings.findChildViewById<AppCompatImageView>(rootView, R.id.transactionInfoRightImage)
                    ?: missingView(R.id.transactionInfoRightImage)

            BankSdkItemTransactionInfoBinding(
                rootView as LinearLayout,
                infoText,
                infoTitle,
                transactionInfoRightImage
            )
        }
    ) {
        bind {
            with(binding) {
                infoTitle.text = item.title
                // A null title hides the title view (GONE inside the LinearLayout), so the row
                // shows only its text.
                infoTitle.isVisible = item.title != null

                infoText.text = item.text

                // The image is cleared when the item has no image or loadInto returns null, so a
                // reused row never keeps the picture bound for an earlier item.
                if (item.image?.loadInto(transactionInfoRightImage) == null) {
                    transactionInfoRightImage.setImageDrawable(null)
                }
            }
        }
    }
