package ru.elranor.android.sdk.navigator.view.views.wallet

import android.os.Bundle
import base.BaseActivity
import components.TipsSumChooserComponent
import components.TipsSumChooserComponentProvider
import di.WalletSubcomponentProvider
import navigation.RouterResumeCallback
import ru.elranor.android.sdk.navigator.di.components.wallet.WalletComponent
import ru.elranor.android.sdk.navigator.di.components.wallet.buildWalletComponent
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.navigation.Router
import routing.RouterFactory
import wallet.DaggerWalletComponent

/**
 * The wallet (payment methods, bank card, plus, charity), opened from the side menu. Its screens
 * open on its router, which it keeps across recreation.
 */
internal class WalletActivity : BaseActivity(), BaseRouterProvider, TipsSumChooserComponentProvider, WalletSubcomponentProvider {

    internal val routerImpl: Router by lazy { RouterFactory.create(this, Router()) as Router }

    internal val walletComponent: WalletComponent by buildWalletComponent()

    override fun getRouter(): Router = routerImpl

    override fun walletComponentBuilder(): DaggerWalletComponent.Builder =
        DaggerWalletComponent.builder().context(applicationContext).router(routerImpl).walletActivity(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The wallet list; what it opens once loaded (WalletScreenArguments) comes with the intent's extras.
        setContentView(WalletView(this).apply { arguments = intent.extras })
    }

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
