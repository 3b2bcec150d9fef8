/*
 * Binds a Google Pay token through BindingService and blocks the calling thread until the
 * asynchronous result arrives. Success becomes a BoundToken holding the payment method and binding
 * ids, and failure becomes a PaymentKitError.
 */
package com.yandex.payment.sdk.model

import com.yandex.payment.sdk.core.data.GooglePayToken
import com.yandex.payment.sdk.core.data.PaymentKitError
import paymentsdk.BindingService
import paymentmodel.BindingResult
import paymentmodel.BoundToken
import java.util.concurrent.ArrayBlockingQueue

internal class GooglePayBindingModel(
    private val bindingService: BindingService,
) {

    @Throws
    fun bindGooglePayToken(googlePayToken: GooglePayToken, orderTag: String): BindingResult<BoundToken> {
        // A queue of capacity one carries the single result from whichever subscription callback
        // fires to the waiting caller.
        val resultContainer = ArrayBlockingQueue<BindingResult<BoundToken>>(1)
        bindingService.bindGooglePayToken(
            googlePayToken.token,
            orderTag,
        ).subscribe(
            {
                resultContainer.put(
                    BindingResult.Success(
                        BoundToken(
                            it.paymentMethodId,
                            it.bindingId
                        )
                    )
                )
            },
            {
                resultContainer.put(
                    BindingResult.Failure(
                        PaymentKitError.from(
                            it
                        )
                    )
                )
            }
        )
        // Blocks until a callback has put a result; a failure comes back as a value, not as a
        // thrown exception.
        return resultContainer.take()
    }
}
