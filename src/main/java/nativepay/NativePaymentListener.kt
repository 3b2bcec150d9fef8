package nativepay

import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import interactor.NativePurchaseResult

/** Hears a card payment of the page: the card chosen, the payment started and how it ended. */
interface NativePaymentListener {
    fun onSelectCardResult(result: PlusSelectPaymentMethodState)
    fun onNativePaymentStarted()
    fun onPurchaseResult(result: NativePurchaseResult)
}
