/*
 * Declares the pay SDK's tarifficator operations: fetching an offer's details, either plainly or
 * with a details configuration, and starting a payment that returns a SilentPaymentSession.
 * Callers work against these signatures, and the payment trace travels with each call.
 */
package tarifficator

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.feature.offers.PlusPayOfferDetailsConfiguration
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.internal.feature.payment.PaymentOption
import silentpayment.SilentPaymentSession
import java.util.UUID

/** The tarifficator backend of the pay SDK. */
public interface PlusPayTarifficatorService {
    public suspend fun getOfferDetails(offer: PlusPayCompositeOffers.Offer, trace: PaymentTrace): PlusPayCompositeOfferDetails

    /**
     * The configuration says what extra checks the details should include; the trace follows the
     * request.
     */
    public suspend fun getCompositeOfferDetails(
        offer: PlusPayCompositeOffers.Offer,
        configuration: PlusPayOfferDetailsConfiguration,
        paymentTrace: PaymentTrace,
    ): PlusPayCompositeOfferDetails

    /**
     * Not suspending: it returns the session for the chosen option and purchase session id
     * straight away, and the trace may be null.
     */
    public fun startPayment(
        paymentOption: PaymentOption,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        paymentTrace: PaymentTrace?,
    ): SilentPaymentSession
}
