/*
 * Fetches composite offer details for an offer from the tarifficator service, passing the
 * silent-payment check flag inside the configuration. Any failure becomes null, except
 * cancellation of the calling coroutine, which is rethrown.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.domain.common

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.feature.offers.PlusPayOfferDetailsConfiguration
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.internal.PlusPayInternal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import com.yandex.plus.core.paytrace.PaymentTrace

internal class OfferDetailsInteractorImpl(
    private val plusPayInternal: PlusPayInternal,
) : OfferDetailsInteractor {

    override suspend fun getCompositeOfferDetails(
        offer: PlusPayCompositeOffers.Offer,
        checkSilentPaymentAvailability: Boolean,
        paymentTrace: PaymentTrace,
    ): PlusPayCompositeOfferDetails? {
        return try {
            plusPayInternal
                .tarifficatorService
                .getCompositeOfferDetails(
                    offer = offer,
                    configuration = PlusPayOfferDetailsConfiguration.create {
                        // The caller's flag is copied into the configuration builder.
                        this.checkSilentPaymentAvailability = checkSilentPaymentAvailability
                    },
                    paymentTrace = paymentTrace,
                )
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException subclasses CancellationException, so it has to be
            // caught first. A timeout then yields null and does not cancel the caller.
            null
        } catch (e: CancellationException) {
            // при отмене корутины нужно пробрасывать cancellation exception выше
            throw e
        } catch (t: Throwable) {
            // Any other throwable, including errors, is swallowed and reported as missing details.
            null
        }
    }
}
