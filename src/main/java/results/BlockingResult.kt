package results

import com.yandex.payment.sdk.core.data.PaymentKitError

/** What a promise settled with, waited for on the calling thread. */
sealed class BlockingResult<out T> {
    data class Success<T>(val value: T) : BlockingResult<T>()
    data class Error(val error: PaymentKitError) : BlockingResult<Nothing>()
}
