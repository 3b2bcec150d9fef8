/*
 * Lazily builds the wallet screen's graph once, on first read, from the application context, the
 * activity's router and the activity itself.
 */
package ru.elranor.android.sdk.navigator.di.components.wallet

import wallet.DaggerWalletComponent
import ru.elranor.android.sdk.navigator.di.components.wallet.WalletComponent
import ru.elranor.android.sdk.navigator.view.views.wallet.WalletActivity

internal fun WalletActivity.buildWalletComponent(): Lazy<WalletComponent> = lazy {
    DaggerWalletComponent
        .builder()
        .context(applicationContext)
        .router(routerImpl)
        .walletActivity(this)
        .build()
}
