package paymentapi

import binding.BindingResult
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.xplat.payment.sdk.NewCard
import paymentmodel.PaymentOutcome
import result.Result2

/** The payment API's card binding, as the SDK's card screens use it. */
interface BindCardContract {

    fun interface CardBinding {
        fun bind(completion: Result2<BindingResult, PaymentKitError>)
    }

    /** The payment of one token: [pay] supplies the method and answers the payment's steps and its end to the callback. */
    fun interface Payment {
        fun pay(method: PaymentMethod, cvn: String?, callback: Result2<PaymentOutcome, PaymentKitError>)
    }

    /** Starts a card binding; it runs once the form supplies the card through [provideNewCard]. */
    fun cardBinding(): CardBinding

    /** Binds [card] for the binding that waits for it; without one, nothing happens. */
    fun provideNewCard(card: NewCard)
}
