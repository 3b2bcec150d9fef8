package items

import recycler.ListItem
import ru.elranor.android.sdk.navigator.api.YandexBankMoneyInternal
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.models.data.YandexBank

/** A payment method of the wallet; the bank card's row also shows the bank's balance. */
data class WalletPaymentItem(
    val payment: Payment,
    val selected: Boolean,
    val yandexBank: YandexBank? = null,
    val yandexBankMoney: YandexBankMoneyInternal? = null,
) : ListItem {
    override val type: Int get() = 45
}

/** The wallet's tips row: the tips settings and the amount the user chose last. */
data class WalletTipsItem(val tipsSettings: PaymentCheckout.TipsSettings, val amount: Double) : ListItem {
    override val type: Int get() = 47
}

/** The bank's offer to issue a card. */
data class YaBankItem(val yandexBank: YandexBank) : ListItem {
    override val type: Int get() = 49
}

/** The wallet's title row. */
class WalletHeaderItem : ListItem {
    override val type: Int get() = 38
}

/** A gap between the wallet's groups. */
data class SeparatorItem(override val type: Int = 35) : ListItem
