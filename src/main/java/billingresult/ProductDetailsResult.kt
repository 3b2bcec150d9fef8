package billingresult

import com.yandex.plus.pay.api.google.BillingError

/** What a Google Play billing call gave: its value, or why there is none. */
internal sealed class ProductDetailsResult<out T> {
    data class Success<out T>(val value: T) : ProductDetailsResult<T>()
    data class Error(val error: BillingError) : ProductDetailsResult<Nothing>()
}
