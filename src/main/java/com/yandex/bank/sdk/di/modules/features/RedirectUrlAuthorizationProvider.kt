/*
 * Turns a target URL into an authorization URL for redirects by passing it with the current Yandex
 * uid to the authorization repository.
 */
package com.yandex.bank.sdk.di.modules.features

import account.YandexUidProvider
import authorization.AuthorizationRepository
import kotlin.Result
import redirecturl.AuthorizationUrlProvider

internal class RedirectUrlAuthorizationProvider(
    private val yandexUidProvider: YandexUidProvider,
    private val authorizationRepository: AuthorizationRepository
) : AuthorizationUrlProvider {
    override suspend fun getAuthorizationUrl(originalUrl: String): Result<String> {
        // Reads the uid state once; if no uid is set yet, it fails without calling the repository.
        val uid = yandexUidProvider.yandexUidState().value
            ?: return Result.failure(IllegalStateException("yandexUid was null"))
        return authorizationRepository.createAuthorizationUrl(
            yandexUid = uid,
            targetUrl = originalUrl
        )
    }
}
