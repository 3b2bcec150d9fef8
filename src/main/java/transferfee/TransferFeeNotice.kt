package transferfee

import com.yandex.bank.core.utils.text.Text

/** The fee a card's issuer takes for a top-up, shown before the user pays. */
data class TransferFeeNotice(val title: Text, val description: Text)
