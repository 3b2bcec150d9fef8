package com.yandex.passport.internal.account

import com.yandex.passport.api.exception.PassportCredentialsNotFoundException
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.url.Url2
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.core.accounts.AccountsRepository
import com.yandex.passport.internal.credentials.Credentials
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.requests.AuthorizeByPasswordRequest
import com.yandex.passport.internal.network.backend.requests.AuthorizeByXTokenRequest
import com.yandex.passport.internal.network.backend.requests.GetClientTokenByMasterTokenRequest
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.response.AuthorizationResponse
import com.yandex.passport.internal.properties.PassportProperties
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.net.URLEncoder

/** Signs accounts in through the backend and keeps them on the device. Calls block. */
class LoginController internal constructor(
    private val properties: PassportProperties,
    private val clientChooser: ClientChooser,
    private val accounts: AccountsRepository,
    private val getClientTokenByMasterTokenRequest: GetClientTokenByMasterTokenRequest,
    private val authorizeByPasswordRequest: AuthorizeByPasswordRequest,
    private val authorizeByXTokenRequest: AuthorizeByXTokenRequest,
) {

    fun credentials(environment: Environment): Credentials =
        properties.getClientCredentials(environment) ?: throw PassportCredentialsNotFoundException(environment)

    /** Opens the backend's track for signing [login] in (or goes on with [previousTrackId]); it tells the ways the login may sign in. */
    fun startAuthorization(environment: Environment, login: String, previousTrackId: String? = null) =
        clientChooser.getBackendClient(environment).startAuthorization(login, credentials(environment), previousTrackId)

    /** The password check on the backend's track [trackId]; the account becomes the current one. */
    fun authorizeByPassword(environment: Environment, trackId: String, password: String): PassportAccountImpl {
        val credentials = credentials(environment)
        val params = AuthorizeByPasswordRequest.Params(environment, trackId, password, null, null, credentials.clientId, PASSWORD_SOURCE)
        val answer = runBlocking { authorizeByPasswordRequest.execute(params) }.getOrThrow()
        return addAccount(environment, answer, null, AnalyticsFromValue.IDENTIFIER).implementation
    }

    /**
     * Keeps the account the backend signed in with [answer] and makes it the current one; an
     * account without a login of its own shows [suggestedVisibleLogin] as its login.
     */
    @Suppress("UNUSED_PARAMETER")
    fun addAccount(environment: Environment, answer: AuthorizationResponse, suggestedVisibleLogin: String?, analyticsFromValue: AnalyticsFromValue): MasterAccount {
        val account = PassportAccountImpl.fromUserInfo(
            Uid(environment, answer.userInfo.uidValue),
            answer.masterToken.value!!,
            JSONObject(answer.userInfo.body!!),
        ).let { if (it.login.isEmpty() && suggestedVisibleLogin != null) it.copy(login = suggestedVisibleLogin) else it }
        accounts.save(account)
        accounts.setCurrent(account.uid)
        return ModernAccount(account)
    }

    /**
     * The client token of the application with [credentials]: the one issued before, or a new one
     * that the account then keeps.
     */
    fun getClientToken(account: PassportAccountImpl, credentials: Credentials): String {
        account.clientTokens[credentials.encryptedId]?.let { return it }
        val params = GetClientTokenByMasterTokenRequest.Params(account.uid.environment, MasterToken(account.masterToken), credentials, null, null)
        val token = runBlocking { getClientTokenByMasterTokenRequest.execute(params) }.getOrThrow().value
        val latest = accounts.find(account.uid) ?: account
        accounts.save(latest.copy(clientTokens = latest.clientTokens + (credentials.encryptedId to token)))
        return token
    }

    /**
     * A URL that signs the web session in as [account] through a track the backend opens for its
     * master token, then goes to [returnUrl], or to the account's profile page when it is null.
     */
    fun getAuthorizedUrl(account: PassportAccountImpl, returnUrl: String?): String {
        val params = AuthorizeByXTokenRequest.Params(account.uid.environment, MasterToken(account.masterToken), Url2(returnUrl.orEmpty()), null)
        val answer = runBlocking { authorizeByXTokenRequest.execute(params) }.getOrThrow()
        val host = checkNotNull(answer.host) { "the backend named no host" }
        return "$host/auth/session/?track_id=${answer.trackId}&retpath=" + URLEncoder.encode(returnUrl ?: "$host/profile", "UTF-8")
    }

    private companion object {
        /** Where the password comes from: typed in on the sign-in screen. */
        const val PASSWORD_SOURCE = "login"
    }
}
