package methods

import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState

/** Turns the payment SDK's chosen method or error into the card choice's end. */
class PaymentMethodsConverter {

    /** A bound card, SBP token or bank account pays by its id; the other methods have none to pay with. */
    fun convert(method: PaymentMethod) = PlusSelectPaymentMethodState.Success(
        PlusSelectPaymentMethodState.PaymentMethod(
            when (method) {
                is PaymentMethod.Card -> method.id.value
                is PaymentMethod.SbpToken -> method.id
                is PaymentMethod.YandexBank -> method.id
                else -> null
            }
        )
    )

    fun convert(error: PaymentKitError) = PlusSelectPaymentMethodState.Error(
        errorType = error.kind.name,
        code = error.code?.toIntOrNull(),
        status = error.status,
        message = error.message,
        description = error.trigger.name,
    )
}
