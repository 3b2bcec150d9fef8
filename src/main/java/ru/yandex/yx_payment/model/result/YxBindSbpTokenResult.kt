/*
 * Holds the outcome of binding an SBP token: a status plus an optional PaymentKit error,
 * serializable so it can travel in intents.
 */
package ru.yandex.yx_payment.model.result

import com.yandex.payment.sdk.core.data.PaymentKitError
import java.io.Serializable

data class YxBindSbpTokenResult(
    val status: YxStatusResult,
    val error: PaymentKitError?,
) : Serializable
