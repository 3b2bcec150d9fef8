package di

import wallet.DaggerWalletComponent

/** An activity that shows the wallet list (WalletView) and builds its graph. */
internal interface WalletSubcomponentProvider {
    fun walletComponentBuilder(): DaggerWalletComponent.Builder
}
