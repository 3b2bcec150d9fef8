package com.yandex.plus.pay.ui.internal.common

import ao0.PlusHomeBridge
import by0.SslErrorResolverFactory
import j8.ViewBindings
import org.koin.core.Koin

/**
 * All three resolvers are PlusHomeBridge lookups that differ only in the string parameter passed
 * to Koin.
 */
internal class KoinSslErrorResolverFactory(private val koin: Koin) : SslErrorResolverFactory {

    override fun createTarifficator3dsResolver(): PlusHomeBridge =
        koin.a.d.b(PlusHomeBridge::class, null) { ViewBindings.parametersOf("Tarifficator3DSWebView") }

    override fun createCollectContactsResolver(): PlusHomeBridge =
        koin.a.d.b(PlusHomeBridge::class, null) { ViewBindings.parametersOf("TarifficatorCollectContacts") }

    override fun createFamilyInviteResolver(): PlusHomeBridge =
        koin.a.d.b(PlusHomeBridge::class, null) { ViewBindings.parametersOf("TarifficatorFamilyInvite") }
}
