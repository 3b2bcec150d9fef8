/*
 * Sets up a transaction row in a list. The factory passes b_2 four things: an inflater for
 * ItemTransactionBinding, a check that accepts only TransactionViewItem, a setup block and a
 * LayoutInflater factory. The setup block resolves resources once and applies the chosen
 * horizontal padding. It then registers two blocks: one with e0 that fills the row from f0(), and
 * one with i0 that disposes the pending icon load. Those two blocks share iconRequest.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates

import ai.c_2
import android.view.LayoutInflater
import androidx.core.view.isVisible
import bi.b_2
import binder.PlusAmountBinder
import click.TransactionClickListener
import com.yandex.bank.core.utils.ext.view.applyTextColor
import com.yandex.bank.core.utils.loadImage
import com.yandex.bank.feature.transactions.impl.ui.screens.list.viewitem.TransactionViewItem
import com.yandex.bank.feature.transactions.impl.ui.screens.list.viewitem.withCommentType
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.view.CommentView
import databinding.ItemTransactionBinding
import listener.EllipsizeOnLayoutChangeListener
import model.ImageModel
import model.ListItem
import resources.dimensionPixelSize
import resources.drawable
import resources.getColorFromAttr
import ru.yandex.mobile.gasstations.R

fun transactionsAdapterDelegateImpl(
    horizontalPadding: TransactionsHorizontalPadding,
    onClick: TransactionViewItem.() -> Unit
): c_2<List<ListItem>> = b_2<TransactionViewItem, ListItem, ItemTransactionBinding>(
    { inflater, parent -> ItemTransactionBinding.inflate(inflater, parent, false) },
    { item, _, _ -> item is TransactionViewItem },
    {
        // decoration
        val plusDrawable = q0.drawable(R.drawable.bank_sdk_ic_plus_sign_12)
        // These values are resolved once per setup, outside the e0 block, so every fill reuses the
        // same drawable and pixel sizes.
        val plusDrawablePadding = q0.dimensionPixelSize(R.dimen.bank_sdk_item_transactions_plus_drawable_padding)
        val rowHorizontalPadding = q0.dimensionPixelSize(horizontalPadding.padding)
        // Only left and right padding are replaced; top and bottom keep the layout's own values.
        o0.root.setPadding(
            rowHorizontalPadding,
            o0.root.paddingTop,
            rowHorizontalPadding,
            o0.root.paddingBottom
        )

        // Holds the latest icon load so that the block given to i0 can dispose it.
        var iconRequest: ImageModel.Request? = null

        e0 {
            val vm = f0()

            iconRequest = vm.image.loadImage(o0.transactionIcon)

            o0.transactionTitle.text = vm.title
            o0.transactionDescription.text = vm.description

            o0.errorMessage.isVisible =
                vm.state == TransactionViewItem.State.CANCEL || vm.state == TransactionViewItem.State.ERROR

            o0.transactionTitle.addOnLayoutChangeListener(EllipsizeOnLayoutChangeListener(o0.transactionTitle))
            o0.transactionDescription.addOnLayoutChangeListener(
                EllipsizeOnLayoutChangeListener(
                    o0.transactionDescription
                )
            )

            o0.transactionAmount.setTextColorState(vm.textColorState)
            o0.transactionAmount.text = vm.amount

            // Error text shows for CANCEL or ERROR, and the plus amount is hidden in exactly those
            // states, so the two never show together.
            o0.transactionPlusAmount.isVisible =
                vm.state != TransactionViewItem.State.CANCEL && vm.state != TransactionViewItem.State.ERROR && vm.plusAmount != null
            PlusAmountBinder.bind(
                o0.transactionPlusAmount,
                vm.plusAmount.toString(),
                plusDrawable,
                plusDrawablePadding
            )

            val textColor = o0.transactionPlusAmount.context.getColorFromAttr(vm.plusAmountColorAttr)
            o0.transactionPlusAmount.setTextColor(textColor)
            o0.transactionPlusAmount.applyTextColor(textColor)

            // setOnClickListener replaces any earlier listener, so rebinding does not stack click
            // handlers.
            a.setOnClickListener(TransactionClickListener(onClick, this))

            // The icon stub shows only for HOLD, independent of the error and plus-amount rules
            // above.
            o0.transactionIconStub.isVisible = vm.state == TransactionViewItem.State.HOLD
            val comment = vm.comment
            with(o0.transactionComment) {
                isVisible = comment != null
                // A comment is bound in its SHORT form; when there is none, the view is only
                // hidden.
                if (comment != null) {
                    bindState(comment.withCommentType(CommentView.State.CommentType.SHORT))
                }
            }
        }

        i0 {
            // Does nothing while no fill has run and iconRequest is still null.
            iconRequest?.dispose()
        }
    },
    { parent -> LayoutInflater.from(parent.context) }
)
