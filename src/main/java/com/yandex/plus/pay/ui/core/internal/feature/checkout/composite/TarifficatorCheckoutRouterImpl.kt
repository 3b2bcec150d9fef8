/*
 * Turns the checkout coordinator's screen requests into fragment changes on the checkout activity.
 * Each method passes a lambda to PaymentResultRouter.execute, and the lambda calls show or finish
 * on the navigator it receives. Only showMain passes its screen state on; the error and loading
 * fragments are shown without the screen they were given.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite

import checkout.TarifficatorCheckoutRouter
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.error.TarifficatorCheckoutErrorFragment
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.loading.TarifficatorCheckoutLoadingFragment
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main.TarifficatorCheckoutMainFragment
import com.yandex.plus.pay.ui.core.internal.navigation.PaymentResultRouter

/** The checkout's screens as fragments of its activity; the main screen gets its screen state as arguments. */
internal class TarifficatorCheckoutRouterImpl(private val router: PaymentResultRouter) : TarifficatorCheckoutRouter {
    override fun showMain(screen: TarifficatorCheckoutScreen.Main) = router.execute { it.show(TarifficatorCheckoutMainFragment(), screen) }

    override fun showError(screen: TarifficatorCheckoutScreen.Error) = router.execute { it.show(TarifficatorCheckoutErrorFragment()) }

    override fun showLoading(screen: TarifficatorCheckoutScreen.Loading) = router.execute { it.show(TarifficatorCheckoutLoadingFragment()) }

    override fun close() = router.execute { it.finish() }
}
