package ru.elranor.android.sdk.navigator.view.views.wallet

import java.io.Serializable

/** What the wallet opens once it has loaded: the bank's screen or the charity landing. */
sealed class WalletScreenArguments : Serializable {
    data class OpenYandexBank(val id: String) : WalletScreenArguments()

    object OpenCharity : WalletScreenArguments()
}
