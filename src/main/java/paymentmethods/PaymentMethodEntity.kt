package paymentmethods

import com.yandex.bank.core.utils.text.Text

/** A way to pay money into the account: one of the user's cards, or a transfer from another bank by SBP. */
sealed class PaymentMethodEntity {
    abstract val id: String
    abstract val title: String

    /** A card [cardId] of the user's, issued by [issuerId]. */
    data class Card(override val id: String, val cardId: String, override val title: String, val issuerId: String?) : PaymentMethodEntity()

    /** A transfer from the user's account in bank [bankId] by SBP. */
    data class SbpBank(override val id: String, val bankId: String, val bankName: String, val logo: String?, override val title: String) :
        PaymentMethodEntity()
}

/** The methods the server offers for a top-up, and the banks SBP can pull from. */
data class PaymentMethods(val methods: List<PaymentMethodEntity>, val banks: List<PaymentMethodEntity.SbpBank>)

/** The chosen method as the screen shows it. */
data class PaymentMethodState(val title: Text)
