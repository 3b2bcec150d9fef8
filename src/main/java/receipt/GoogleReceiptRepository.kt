package receipt

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.internal.model.PlusPaySubmitResult

/** Hands a Google Play purchase to the backend, which checks it and makes the invoice it is paid by. */
internal interface GoogleReceiptRepository {
    suspend fun submitReceipt(
        purchaseData: PurchaseData,
        analyticsOrigin: String,
        clientId: String,
        locale: String,
        sessionId: String,
        paymentTrace: PaymentTrace,
    ): PlusPaySubmitResult
}
