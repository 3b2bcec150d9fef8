package paymentcomponent

import cardvalidation.CardValidatorsImpl
import kit.KitComponent
import paymentcallbacksholder.PaymentCallbacksHolder

/** What the payment flow's screens get from their host, besides the card screens' KitComponent. */
interface PaymentComponent : KitComponent {
    fun paymentCallbacksHolder(): PaymentCallbacksHolder
    fun cardFormatter(): CardValidatorsImpl
}
