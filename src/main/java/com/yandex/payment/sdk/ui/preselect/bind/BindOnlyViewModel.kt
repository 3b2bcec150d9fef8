/*
 * Takes over PreselectViewModel's hooks. Once the form's delegate is ready, it registers bind as
 * the holder's payAction, keeps the last validated card, and clears payAction when the view model
 * is cleared.
 */
package com.yandex.payment.sdk.ui.preselect.bind

import android.os.Handler
import binding.BindingResult
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.xplat.payment.sdk.NewCard
import paymentapi.BindCardContract
import paymentcallbacksholder.PaymentCallbacksHolder
import result.Result2

/**
 * Binds the valid card when the host's pay button is tapped: the bank's 3-D Secure page goes to
 * the host, a bound card shows success for a moment, then the form is finished.
 */
internal class BindOnlyViewModel(
    private val paymentApi: BindCardContract,
    private val paymentCallbacksHolder: PaymentCallbacksHolder,
    private val handler: Handler,
) : PreselectViewModel() {

    private var card: NewCard? = null

    override fun onDelegateReady(card: NewCard?) {
        paymentCallbacksHolder.payAction = ::bind
        super.onDelegateReady(card)
    }

    override fun onValidationEnd(isValid: Boolean, card: NewCard?) {
        // Only a valid card is kept, so bind() on an invalid form returns without a request.
        this.card = card.takeIf { isValid }
        super.onValidationEnd(isValid, card)
    }

    private fun bind() {
        val card = card ?: return
        screenState.value = ScreenState.Loading
        buttonState.value = ButtonState.Processing
        paymentApi.cardBinding().bind(object : Result2<BindingResult, PaymentKitError> {
            override fun onSuccess(value: BindingResult) {
                when (value) {
                    is BindingResult.Show3ds -> paymentCallbacksHolder.show3ds(value.url)
                    BindingResult.Hidden -> paymentCallbacksHolder.hide3ds()
                    is BindingResult.Bound -> {
                        screenState.value = ScreenState.Success
                        // Success stays on screen for RESULT_SHOWN_MILLIS (1500 ms, so 1.5 s)
                        // before Finished is set.
                        handler.postDelayed({ screenState.value = ScreenState.Finished }, RESULT_SHOWN_MILLIS)
                    }
                }
            }

            override fun onError(error: PaymentKitError) {
                // The 3-D Secure page is hidden on any failure, even when none was shown.
                paymentCallbacksHolder.hide3ds()
                screenState.value = ScreenState.Error(error)
            }
        })
        // The card is supplied only after the callback is registered, so the binding's results
        // have a receiver.
        paymentApi.provideNewCard(card)
    }

    override fun onCleared() {
        // Stops the host's pay button from calling into a cleared view model.
        paymentCallbacksHolder.payAction = null
    }

    private companion object {
        const val RESULT_SHOWN_MILLIS = 1500L
    }
}
