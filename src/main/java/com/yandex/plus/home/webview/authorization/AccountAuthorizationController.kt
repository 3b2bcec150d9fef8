package com.yandex.plus.home.webview.authorization

import com.yandex.plus.core.account.UserState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow

/**
 * The SDK's own authorization of links, used when the host hands in none: the host authorizes a
 * link for the signed-in user; signed out, a link stays as it is.
 */
internal class AccountAuthorizationController(
    private val accountState: StateFlow<UserState>,
    getAuthorizedUrl: (String, String, Long) -> String,
    ioDispatcher: CoroutineDispatcher,
) : AuthorizationController {

    private val createAuthorizedUrl = CreateAuthorizedUrlUseCase(ioDispatcher) { url, tld, uid -> getAuthorizedUrl(url, tld, uid) }

    override suspend fun getAuthorizedUrl(url: String, typeName: String): String {
        val user = accountState.value as? UserState.Authorized ?: return url
        return createAuthorizedUrl(url, user.userId)
    }
}
