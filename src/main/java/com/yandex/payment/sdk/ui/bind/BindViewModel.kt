package com.yandex.payment.sdk.ui.bind

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cardform.PaymentCallback
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.PaymentKitError
import paymentapi.BindCardContract

/** The card binding screen's states: the screen, its button, and the 3-D Secure page's. */
internal class BindViewModel(
    val paymentApi: BindCardContract,
    val paymentCallbacks: PaymentCallback,
) : ViewModel() {

    sealed class ScreenState {
        object Idle : ScreenState()
        object Loading : ScreenState()
        data class CardBound(val card: BoundCard) : ScreenState()
        data class Error(val error: PaymentKitError) : ScreenState()
    }

    enum class ButtonState { Disabled, Enabled, Loading }

    /** A 3-D Secure page to open, or the end of that step. */
    sealed class ResultState {
        data class Success(val url: String) : ResultState()
        object Finished : ResultState()
    }

    val screenState = MutableLiveData<ScreenState>(ScreenState.Idle)
    val buttonState = MutableLiveData(ButtonState.Disabled)
    val resultState = MutableLiveData<ResultState>()
}
