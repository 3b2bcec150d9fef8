/*
 * Declares how a composite offer's payment is started, through Google Play or by card, and the
 * events it reports. Each start call returns a Flow of PaymentEvent, and each interactor has its
 * own cancelPayment, which takes no arguments. Every event carries the transaction parameters; all
 * but Cancelled also carry the payment type.
 */
package interactor

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayOffersAnalyticsTicket
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.model.PlusPaySubmitResult
import com.yandex.plus.pay.ui.api.feature.payment.PlusPayErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import kotlinx.coroutines.flow.Flow
import java.util.UUID

/** A composite offer's payment through Google Play. */
interface TarifficatorInAppPaymentInteractor {
    /**
     * The clicked-offer ticket may be null here; the card start requires it and also a payment
     * method id.
     */
    fun startInAppPayment(
        clicked: PlusPayOffersAnalyticsTicket.OfferClicked?,
        params: PlusPayPaymentAnalyticsParams?,
        sessionId: UUID,
        syncTypes: Set<SyncType>,
    ): Flow<PaymentEvent>

    fun cancelPayment()
}

/** A composite offer's payment with a card. */
interface TarifficatorNativePaymentInteractor {
    fun startNativePayment(
        clicked: PlusPayOffersAnalyticsTicket.OfferClicked,
        paymentMethodId: String,
        params: PlusPayPaymentAnalyticsParams?,
        sessionId: UUID,
        syncTypes: Set<SyncType>,
    ): Flow<PaymentEvent>

    fun cancelPayment()
}

/** Where a payment of the interactors is. */
sealed interface PaymentEvent {
    /**
     * Declared on the interface, so a collector can read the parameters from any event without
     * checking its type.
     */
    val transactionParams: TarifficatorPaymentParams

    data class Started(val paymentType: PlusPayPaymentType, override val transactionParams: TarifficatorPaymentParams) : PaymentEvent
    data class Loading(val loadingType: PlusPayLoadingType, val paymentType: PlusPayPaymentType, override val transactionParams: TarifficatorPaymentParams) :
        PaymentEvent
    data class Status(val status: PlusPaySubmitResult.Status, val paymentType: PlusPayPaymentType, override val transactionParams: TarifficatorPaymentParams) :
        PaymentEvent
    /** The payment waits for the user on the bank's 3-D Secure page at [url]. */
    data class Confirmation(val url: String, val paymentType: PlusPayPaymentType, override val transactionParams: TarifficatorPaymentParams) : PaymentEvent
    data class Completed(val paymentType: PlusPayPaymentType, override val transactionParams: TarifficatorPaymentParams) : PaymentEvent
    /**
     * Error carries a PlusPayErrorReason, not an exception.
     */
    data class Error(val reason: PlusPayErrorReason, val paymentType: PlusPayPaymentType, override val transactionParams: TarifficatorPaymentParams) :
        PaymentEvent
    /**
     * The only event without a payment type.
     */
    data class Cancelled(override val transactionParams: TarifficatorPaymentParams) : PaymentEvent
}
