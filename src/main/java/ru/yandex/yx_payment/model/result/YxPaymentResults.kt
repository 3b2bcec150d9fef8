/*
 * Holds the results the payment kit's screens produce. The status is always set. The error, and
 * for card binding the bound card, may be null, as the intent parsers leave them.
 */
package ru.yandex.yx_payment.model.result

import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.PaymentKitError
import java.io.Serializable

/** How a screen of the payment kit ended. */
enum class YxStatusResult { success, failure, cancel }

data class YxPaymentResult(val status: YxStatusResult, val error: PaymentKitError?) : Serializable

data class YxBindCardResult(val status: YxStatusResult, val card: BoundCard?, val error: PaymentKitError?) : Serializable
