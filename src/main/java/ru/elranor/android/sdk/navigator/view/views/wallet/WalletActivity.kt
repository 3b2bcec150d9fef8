package ru.elranor.android.sdk.navigator.view.views.wallet

import base.BaseActivity
import components.TipsSumChooserComponent
import components.TipsSumChooserComponentProvider
import navigation.RouterResumeCallback
import ru.elranor.android.sdk.navigator.di.components.wallet.WalletComponent
import ru.elranor.android.sdk.navigator.di.components.wallet.buildWalletComponent
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.navigation.Router
import routing.RouterFactory

/**
 * The wallet (payment methods, bank card, plus, charity), opened from the side menu. Its screens
 * open on its router, which it keeps across recreation.
 */
class WalletActivity : BaseActivity(), BaseRouterProvider, TipsSumChooserComponentProvider {

    internal val routerImpl: Router by lazy { RouterFactory.create(this, Router()) as Router }

    internal val walletComponent: WalletComponent by buildWalletComponent()

    override fun getRouter(): Router = routerImpl

    override fun tipsSumChooserComponent() = TipsSumChooserComponent.Builder(routerImpl, applicationContext)

    override fun onResumeFragments() {
        super.onResumeFragments()
        routerImpl.setNavigator(RouterResumeCallback(this))
    }

    override fun onPause() {
        routerImpl.removeNavigator()
        super.onPause()
    }
}
