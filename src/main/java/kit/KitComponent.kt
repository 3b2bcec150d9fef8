package kit

import cardform.PaymentCallback
import cardvalidation.CardValidatorsImpl
import paymentapi.BindCardContract
import paymentsdk.AnalyticsReporter

/** What the SDK's fragment screens get from the activity that hosts them. */
interface KitComponent {
    fun paymentApi(): BindCardContract
    fun paymentCallbacks(): PaymentCallback
    fun eventReporter(): AnalyticsReporter
    fun cardValidators(): CardValidatorsImpl
}
