package com.yandex.payment.sdk.ui.preselect.bind

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.xplat.payment.sdk.NewCard

/** The preselect card form's states; its subclasses decide what a valid card leads to. */
internal abstract class PreselectViewModel : ViewModel() {

    sealed class ScreenState {
        object ShowContent : ScreenState()
        object Loading : ScreenState()
        object Success : ScreenState()
        data class Error(val error: PaymentKitError) : ScreenState()
        object Finished : ScreenState()
    }

    sealed class ButtonState {
        object Disabled : ButtonState()
        object Enabled : ButtonState()
        object Processing : ButtonState()
    }

    sealed class ViewEvent {
        data class ShowError(val message: String) : ViewEvent()
        object Cancel : ViewEvent()
    }

    val screenState = MutableLiveData<ScreenState>()
    val buttonState = MutableLiveData<ButtonState>()
    val viewEvents = MutableLiveData<ViewEvent>()

    /** The card form is in place, holding [card] when it is already valid. */
    open fun onDelegateReady(card: NewCard?) = onValidationEnd(card != null, card)

    /** The form was checked: [isValid] with its [card]. */
    open fun onValidationEnd(isValid: Boolean, card: NewCard?) {
        buttonState.value = if (isValid) ButtonState.Enabled else ButtonState.Disabled
    }
}
