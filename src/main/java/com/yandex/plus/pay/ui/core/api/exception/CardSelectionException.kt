/*
 * Exception wrapping a card selection error, whose message it reports on each read and which
 * getCardError returns.
 */
package com.yandex.plus.pay.ui.core.api.exception

import com.yandex.plus.core.data.pay.SelectCardResult
import kotlinx.parcelize.Parcelize

@Parcelize
public class CardSelectionException(private val cardError: SelectCardResult.Error) : PlusPayUIException() {
    override val message: String
        get() = cardError.message

    public fun getCardError(): SelectCardResult.Error = cardError
}
