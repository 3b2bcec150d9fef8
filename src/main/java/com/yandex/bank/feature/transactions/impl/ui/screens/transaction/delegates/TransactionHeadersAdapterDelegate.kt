/*
 * Builds the adapter delegate for the transaction header cell in a SavingsCell list. It inflates
 * the header layout, looks up each child by id into a TransactionHeaderBinding, and on every bind
 * copies the TransactionHeaderViewItem's icon, title, amounts, Plus amount, messages and comment
 * into those views. Optional texts hide their views when absent. The icon load started in bind is
 * kept per view holder, and it is disposed when the row is recycled.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction.delegates

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.utils.ext.view.tintStartDrawableColor
import com.yandex.bank.core.utils.into
import com.yandex.bank.feature.transactions.impl.domain.states.TransactionState
import com.yandex.bank.feature.transactions.impl.ui.screens.list.viewitem.withCommentType
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.view.CommentView
import com.yandex.bank.widgets.common.MoneyAmountTextView
import contextutils.getColorCompat
import contextutils.getDimensionPixelSize
import contextutils.getDrawableCompat
import databinding.TransactionHeaderBinding
import mappers.amountAppearance
import model.ImageModel
import model.SavingsCell
import ru.yandex.mobile.gasstations.R
import viewitems.TransactionHeaderViewItem
import viewutils.setTextWithIcon

internal fun transactionHeaderAdapterDelegate(): AdapterDelegate<List<SavingsCell>> {
    // Only items of type TransactionHeaderViewItem are handled here, and other SavingsCell types
    // go to other delegates.
    return adapterDelegateViewBinding<TransactionHeaderViewItem, SavingsCell, TransactionHeaderBinding>(
        viewBinding = { inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_transaction_header, parent, false)
            // Fails like a generated view binding, naming the first missing child view
            fun missingView(id: Int): Nothing =
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            val amount = ViewBindings.findChildViewById<MoneyAmountTextView>(view, R.id.amount)
                ?: missingView(R.id.amount)
            val errorMessage = ViewBindings.findChildViewById<TextView>(view, R.id.errorMessage)
                ?: missingView(R.id.errorMessage)
            val image = ViewBindings.findChildViewById<ImageView>(view, R.id.image)
                ?: missingView(R.id.image)
            val pendingMessage = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.pendingMessage)
                ?: missingView(R.id.pendingMessage)
            val plusAmount = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.plusAmount)
                ?: missingView(R.id.plusAmount)
            val secondaryAmount = ViewBindings.findChildViewById<MoneyAmountTextView>(view, R.id.secondaryAmount)
                ?: missingView(R.id.secondaryAmount)
            val title = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                ?: missingView(R.id.title)
            val transactionComment = ViewBindings.findChildViewById<CommentView>(view, R.id.transactionComment)
                ?: missingView(R.id.transactionComment)
            TransactionHeaderBinding(
                view as LinearLayout,
                amount,
                errorMessage,
                image,
                pendingMessage,
                plusAmount,
                secondaryAmount,
                title,
                transactionComment
            )
        },
    ) {
        // This holds the icon load from the most recent bind of this view holder. Each bind
        // overwrites it, and onViewRecycled reads it.
        var iconRequest: ImageModel.Request? = null
        // The Plus icon and its padding are resolved once per view holder and then reused by every
        // bind.
        val plusDrawable = context.getDrawableCompat(R.drawable.bank_sdk_ic_plus_sign_16)
        val plusDrawablePadding = context.getDimensionPixelSize(R.dimen.bank_sdk_item_transaction_header_plus_icon_padding)
        bind {
            with(binding) {
                // The whole header row is marked as important for accessibility services.
                root.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

                // The icon is loaded into the image view, and the returned request is kept so that
                // it can be disposed later.
                iconRequest = item.icon.into(image)
                title.text = item.title

                // The view is hidden when the amount is null, empty or whitespace only. The text
                // is still assigned in every case.
                amount.isVisible = !item.amount.isNullOrBlank()
                amount.text = item.amount
                // The amount's appearance comes from the pair of transaction state and amountType.
                // The secondary amount below uses the same pair.
                amount.setAmount(amountAppearance(item.state, item.amountType))

                plusAmount.isVisible = !item.plusAmount.isNullOrBlank()
                // A null plusAmount becomes the text "null" here, but in that case the line above
                // has already hidden the view.
                plusAmount.setTextWithIcon(
                    item.plusAmount.toString(),
                    plusDrawable,
                    plusDrawablePadding
                )
                // SUCCESS, NORMAL and PROCESSING all give the text and the start icon the same
                // Plus colour. Any other state leaves the colour and tint as they already are on
                // this view.
                when (item.state) {
                    TransactionState.SUCCESS,
                    TransactionState.NORMAL -> {
                        plusAmount.setTextColor(
                            plusAmount.context.getColorCompat(
                                R.attr.bankColor_textIcon_plusSolid,
                            )
                        )
                        plusAmount.tintStartDrawableColor(
                            plusAmount.context.getColorCompat(
                                R.attr.bankColor_textIcon_plusSolid,
                            )
                        )
                    }
                    TransactionState.PROCESSING -> {
                        plusAmount.setTextColor(
                            plusAmount.context.getColorCompat(
                                R.attr.bankColor_textIcon_plusSolid,
                            )
                        )
                        plusAmount.tintStartDrawableColor(
                            plusAmount.context.getColorCompat(
                                R.attr.bankColor_textIcon_plusSolid,
                            )
                        )
                    }
                    else -> Unit
                }
                // The error message is shown only when it has non-blank text.
                errorMessage.isVisible = !item.errorMessage.isNullOrBlank()
                errorMessage.text = item.errorMessage

                // Unlike the other messages, the pending message is shown for any non-null value,
                // including an empty or blank one.
                pendingMessage.isVisible = item.pendingMessage != null
                pendingMessage.text = item.pendingMessage

                secondaryAmount.isVisible = !item.secondaryAmount.isNullOrBlank()
                secondaryAmount.text = item.secondaryAmount
                secondaryAmount.setAmount(amountAppearance(item.state, item.amountType))

                // The comment view is removed from the layout when there is no comment. Otherwise
                // it is bound with the comment type set to FULL.
                transactionComment.isGone = item.comment == null
                item.comment?.let {
                    transactionComment.bindState(
                        it.withCommentType(
                            CommentView.State.CommentType.FULL,
                        )
                    )
                }
            }
        }
        // The last icon request started by bind is disposed when this view holder is recycled.
        onViewRecycled {
            iconRequest?.dispose()
        }
    }
}
