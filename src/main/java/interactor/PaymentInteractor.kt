package interactor

import com.yandex.bank.core.utils.IdempotencyTokenProvider
import qrpaymentinfo.PaymentInfo

/** Reads what a scanned code asks for. */
internal interface PaymentInteractor {
    suspend fun getPaymentInfo(qrcLink: String, idempotencyTokenProvider: IdempotencyTokenProvider): Result<PaymentInfo>
}
