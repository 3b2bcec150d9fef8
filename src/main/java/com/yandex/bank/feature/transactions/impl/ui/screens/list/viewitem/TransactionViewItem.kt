/*
 * Holds the display data for one row of the transaction list, keyed by id through BaseViewItem.
 * The amounts arrive already formatted as strings, and a nested enum gives the row's status.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list.viewitem

import androidx.annotation.AttrRes
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.view.CommentView
import com.yandex.bank.widgets.common.MoneyAmountTextView
import listitems.BaseViewItem
import ru.yandex.mobile.gasstations.R
import uikit.ImageModel

internal data class TransactionViewItem(
    val id: String,
    val title: String,
    val image: ImageModel?,
    val description: String,
    val amount: String?,
    val plusAmount: String?,
    val state: State,
    val textColorState: MoneyAmountTextView.State,
    @get:AttrRes
    val plusAmountColorAttr: Int =
        R.attr.bankColor_textIcon_plusSolid,
    val comment: CommentView.State?
) : BaseViewItem(id) {

    /**
     * Row status. There is no FAILED here; toTransactionViewModel maps a failed transaction to
     * ERROR.
     */
    enum class State {
        NORMAL,
        SUCCESS,
        ERROR,
        CANCEL,
        HOLD,
    }
}
