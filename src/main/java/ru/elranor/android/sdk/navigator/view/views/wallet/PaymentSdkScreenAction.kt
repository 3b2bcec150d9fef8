package ru.elranor.android.sdk.navigator.view.views.wallet

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.TankerPaymentSdkSettings

/** What the payment SDK is opened for (screens.ApiResponse): choosing a method, binding a card, binding an SBP token. */
sealed class PaymentSdkScreenAction : Serializable {

    /** The payment SDK's list of the user's methods; [isSbpAvailable] as the server allows SBP. */
    data class SelectMethod(val isSbpAvailable: Boolean) : PaymentSdkScreenAction()

    /** The payment SDK's card binding, for the merchant that [settings] names. */
    data class CardBinding(val settings: TankerPaymentSdkSettings?) : PaymentSdkScreenAction()

    /** The bank's page at [redirectUrl], where the user allows an SBP token. */
    data class BindSbpToken(val redirectUrl: String) : PaymentSdkScreenAction()
}
