package ru.elranor.android.sdk.navigator.di.components.wallet

import actions.ActionService
import android.content.Context
import ru.elranor.android.sdk.navigator.services.wallet.WalletService
import ru.elranor.android.sdk.navigator.view.views.wallet.WalletView
import ru.elranor.navigation.Router

/** The wallet screen's graph, one per WalletActivity: its router and the services its list uses. */
internal interface WalletComponent {
    val context: Context
    val router: Router
    val walletService: WalletService
    val actionService: ActionService

    fun inject(view: WalletView)
}
