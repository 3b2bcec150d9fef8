package com.yandex.passport.internal.account

import com.yandex.passport.api.exception.PassportCredentialsNotFoundException
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.core.accounts.AccountsRepository
import com.yandex.passport.internal.credentials.Credentials
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.requests.GetClientTokenByMasterTokenRequest
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.properties.PassportProperties
import kotlinx.coroutines.runBlocking

/** Signs accounts in through the backend and keeps them on the device. Calls block. */
class LoginController internal constructor(
    private val properties: PassportProperties,
    private val clientChooser: ClientChooser,
    private val accounts: AccountsRepository,
    private val getClientTokenByMasterTokenRequest: GetClientTokenByMasterTokenRequest,
) {

    fun credentials(environment: Environment): Credentials =
        properties.getClientCredentials(environment) ?: throw PassportCredentialsNotFoundException(environment)

    /** Login and password: the backend's track, then its password check; the account becomes the current one. */
    fun authorizeByPassword(environment: Environment, login: String, password: String): PassportAccountImpl {
        val client = clientChooser.getBackendClient(environment)
        val trackId = client.startAuthorization(login, credentials(environment))
        val answer = client.authorizeByPassword(trackId, password)
        val account = PassportAccountImpl.fromUserInfo(
            Uid(environment, answer.getLong("uid")),
            answer.getString("x_token"),
            answer,
        )
        accounts.save(account)
        accounts.setCurrent(account.uid)
        return account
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
}
