package com.yandex.plus.pay.ui.internal.common

import com.yandex.plus.core.utils.SslErrorResolver

/** The SSL error resolvers of the payment screens' web pages (3-DS, contacts, family invite). */
internal interface SslErrorResolverFactory {
    fun createTarifficator3dsResolver(): SslErrorResolver
    fun createCollectContactsResolver(): SslErrorResolver
    fun createFamilyInviteResolver(): SslErrorResolver
}
