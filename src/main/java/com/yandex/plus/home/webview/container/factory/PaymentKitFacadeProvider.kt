/*
 * Binds the theme given at construction to the home view factory's payment kit factory, so callers
 * need only pass a uid.
 */
package com.yandex.plus.home.webview.container.factory

import com.yandex.plus.ui.core.theme.PlusTheme
import paymentkit.PaymentKitFacade

internal class PaymentKitFacadeProvider(
    private val homeViewFactory: HomeViewFactory,
    private val plusTheme: PlusTheme
) : (String) -> PaymentKitFacade {

    override fun invoke(uid: String): PaymentKitFacade {
        return homeViewFactory.paymentKitFacadeFactory.invoke(plusTheme, uid)
    }
}
