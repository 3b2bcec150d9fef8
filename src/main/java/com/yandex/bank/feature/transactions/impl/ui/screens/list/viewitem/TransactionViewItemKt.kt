/*
 * Maps transaction entities and their comments into list-row models. toTransactionViewModel
 * derives two separate states from the entity state, one for the amount's text colour and one for
 * the row. It builds the image model the same way as the payments mapper and attaches the card
 * comment in its SHORT form. withCommentType lets a caller switch an existing comment state to
 * another display type.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list.viewitem

import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.feature.transactions.api.entities.TransactionEntity
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.view.CommentView
import com.yandex.bank.widgets.common.MoneyAmountTextView
import imaging.ImageScale
import uikit.ImageModel
import uikit.ImagePlaceholder
import ru.yandex.mobile.gasstations.R

/**
 * Copies the comment text and both theme variants, light then dark, by position into the view
 * state with the requested display type.
 */
internal fun TransactionEntity.CommentEntity.toCommentViewState(
    commentType: CommentView.State.CommentType
): CommentView.State {
    return CommentView.State(
        commentType,
        text,
        theme.light,
        theme.dark
    )
}

/**
 * Rebuilds the state with only the comment type changed; the text and both themes carry over
 * unchanged.
 */
internal fun CommentView.State.withCommentType(
    commentType: CommentView.State.CommentType
): CommentView.State {
    return CommentView.State(
        commentType,
        text,
        lightTheme,
        darkTheme
    )
}

internal fun TransactionEntity.toTransactionViewModel(): TransactionViewItem {
    // Colour and row state are not one-to-one: FAILED and CANCEL both colour the amount as ERROR,
    // while the row state keeps CANCEL apart from ERROR.
    val textColorState = when (state) {
        TransactionEntity.State.NORMAL -> MoneyAmountTextView.State.NORMAL
        TransactionEntity.State.SUCCESS -> MoneyAmountTextView.State.SUCCESS
        TransactionEntity.State.FAILED -> MoneyAmountTextView.State.ERROR
        TransactionEntity.State.CANCEL -> MoneyAmountTextView.State.ERROR
        // A held refund is coloured PROCESSING, while any other held type stays NORMAL.
        TransactionEntity.State.HOLD -> {
            if (type == TransactionEntity.Type.REFUND) {
                MoneyAmountTextView.State.PROCESSING
            } else {
                MoneyAmountTextView.State.NORMAL
            }
        }
    }

    val viewItemState = when (state) {
        TransactionEntity.State.NORMAL -> TransactionViewItem.State.NORMAL
        TransactionEntity.State.SUCCESS -> TransactionViewItem.State.SUCCESS
        TransactionEntity.State.FAILED -> TransactionViewItem.State.ERROR
        TransactionEntity.State.CANCEL -> TransactionViewItem.State.CANCEL
        TransactionEntity.State.HOLD -> TransactionViewItem.State.HOLD
    }

    val imageModel = image?.let {
        it.toImageModel { url ->
            ImageModel.Remote.create(
                url = url,
                placeholderModel = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_transaction_stub),
                scale = ImageScale.Default,
                backgroundModel = ImagePlaceholder.Resource(type.icon),
                thumbMode = true
            )
        }
    } ?: ImageModel.Resource(type.icon)

    // amount and plusAmount stay null when the entity has no money or cashback amount, and
    // plusAmountColorAttr keeps its default.
    return TransactionViewItem(
        id = id,
        title = title,
        image = imageModel,
        description = date,
        amount = moneyAmount?.formattedAmount,
        plusAmount = plusCashbackAmount?.formattedAmount,
        comment = cardComment?.toCommentViewState(CommentView.State.CommentType.SHORT),
        state = viewItemState,
        textColorState = textColorState
    )
}
