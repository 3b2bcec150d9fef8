package paymentapi

import binding.BindingResult
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.xplat.payment.sdk.NewCard
import result.Result2

/** The payment API's card binding, as the SDK's card screens use it. */
interface BindCardContract {

    fun interface CardBinding {
        fun bind(completion: Result2<BindingResult, PaymentKitError>)
    }

    /** Starts a card binding; it runs once the form supplies the card through [provideNewCard]. */
    fun cardBinding(): CardBinding

    /** Binds [card] for the binding that waits for it; without one, nothing happens. */
    fun provideNewCard(card: NewCard)
}
