package cardform

import com.yandex.payment.sdk.core.data.PaymentKitError

/** Told how the card form's payment or binding stands. */
interface PaymentCallback {

    sealed class PaymentStatus {
        object Idle : PaymentStatus()
        data class Failed(val error: PaymentKitError) : PaymentStatus()
    }

    fun update(status: PaymentStatus)
}
