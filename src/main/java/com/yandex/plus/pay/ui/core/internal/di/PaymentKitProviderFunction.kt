/*
 * Creates a payment kit through the provider's kit factory for each context and optional public
 * key. Every kit gets the same fixed environment and a dark-theme check backed by this provider.
 */
package com.yandex.plus.pay.ui.core.internal.di

import android.content.Context
import com.yandex.plus.core.config.Environment
import paymentkit.PaymentKitProvider

internal class PaymentKitProviderFunction(
    private val provider: PaymentKitProvider,
    private val environment: Environment
) : Function2<Context, String?, Any> {
    override fun invoke(context: Context, publicKey: String?): Any = provider.kitFactory.createKit(
        context,
        environment,
        publicKey,
        PaymentKitThemeCheck(provider)
    )
}
