package kit

import cardform.PaymentCallback
import cardvalidation.CardValidatorsImpl
import com.yandex.payment.sdk.core.impl.InternalPaymentApi
import paymentsdk.AnalyticsReporter

/** What the SDK's fragment screens get from the activity that hosts them. */
interface KitComponent {
    fun paymentApi(): InternalPaymentApi
    fun paymentCallbacks(): PaymentCallback
    fun eventReporter(): AnalyticsReporter
    fun cardValidators(): CardValidatorsImpl
}
