/*
 * Hands out SSL error resolvers from Koin for three web screens: each method asks Koin for a
 * resolver and passes a distinct screen label string as its only parameter.
 */
package com.yandex.plus.pay.ui.internal.common

import com.yandex.plus.core.utils.SslErrorResolver as PlusHomeBridge
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf

internal class KoinSslErrorResolverFactory(private val koin: Koin) : SslErrorResolverFactory {

    /**
     * The label sent to Koin is the only thing that differs between the three methods.
     */
    override fun createTarifficator3dsResolver(): PlusHomeBridge =
        koin.get { parametersOf("Tarifficator3DSWebView") }

    override fun createCollectContactsResolver(): PlusHomeBridge =
        koin.get { parametersOf("TarifficatorCollectContacts") }

    override fun createFamilyInviteResolver(): PlusHomeBridge =
        koin.get { parametersOf("TarifficatorFamilyInvite") }
}
