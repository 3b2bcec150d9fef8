package ru.yandex.yx_payment.ui

import android.content.Intent
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.PaymentKitError
import ru.yandex.yx_payment.model.result.YxBindCardResult
import ru.yandex.yx_payment.model.result.YxBindSbpTokenResult
import ru.yandex.yx_payment.model.result.YxPaymentResult
import ru.yandex.yx_payment.model.result.YxStatusResult

/*
 * The results of the payment SDK's screens, read from their result intents: an ERROR extra is a
 * failure; no intent, or one with only a CODE (a screen left before it finished), a cancel; else a
 * success, with the DATA extra.
 */

@Suppress("DEPRECATION")
private fun Intent?.error() = this?.getParcelableExtra<PaymentKitError>("ERROR")

private fun Intent?.status() = when {
    this == null -> YxStatusResult.cancel
    error() != null -> YxStatusResult.failure
    hasExtra("CODE") -> YxStatusResult.cancel
    else -> YxStatusResult.success
}

internal object YxPaymentKit {
    @Suppress("DEPRECATION")
    fun bindCardResultFromResultIntent(intent: Intent?) =
        YxBindCardResult(intent.status(), intent?.getParcelableExtra<BoundCard>("DATA"), intent.error())
}

internal object Payment {
    fun resultFromIntent(intent: Intent?) = YxPaymentResult(intent.status(), intent.error())
}

internal object BindSbpToken {
    fun resultFromIntent(intent: Intent?) = YxBindSbpTokenResult(intent.status(), intent.error())
}
