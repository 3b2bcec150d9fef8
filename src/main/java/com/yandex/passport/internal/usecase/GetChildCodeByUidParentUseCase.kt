/*
 * Gets a code for a child account on behalf of its parent, running on the default dispatcher. It
 * picks client credentials from the request's CredentialProvider, finds the parent among stored
 * accounts and sends the parent's master token with the child uid to
 * GetChildCodeByUidParentRequest. Its result is returned as is.
 */
package com.yandex.passport.internal.usecase

import domain.SuspendUseCase
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.credentials.CredentialProvider
import com.yandex.passport.internal.entities.Code
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.requests.GetChildCodeByUidParentRequest
import com.yandex.passport.internal.properties.PassportProperties

internal class GetChildCodeByUidParentUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val getChildCodeByUidParentRequest: GetChildCodeByUidParentRequest,
    private val properties: PassportProperties,
    private val accountsRetriever: AccountsRetriever,
) : SuspendUseCase<GetChildCodeByUidParentUseCase.Params, Code>(coroutineDispatchers.default) {

    /**
     * The parent's uid sets the environment for both the credential lookup and the request.
     */
    override suspend fun run(params: Params): Result<Code> {
        val environment = params.parentUid.environment
        // FromProperties reads credentials for that environment, NoCredentials sends none, and
        // Provided passes the caller's credentials through.
        val clientCredentials = when (val provider = params.credentialsProvider) {
            CredentialProvider.FromProperties -> properties.clientCredentialsFor(environment)
            CredentialProvider.NoCredentials -> null
            is CredentialProvider.Provided -> provider.credentials
        }

        // A parent that is not among stored accounts throws PassportAccountNotFoundException
        // before any request is made.
        val parentAccount = accountsRetriever.retrieveAccounts().findByUid(params.parentUid)
            ?: throw PassportAccountNotFoundException(params.parentUid)

        return getChildCodeByUidParentRequest.execute(
            GetChildCodeByUidParentRequest.Params(
                masterToken = (parentAccount as ModernAccount).masterToken,
                environment = environment,
                clientCredentials = clientCredentials,
                childUid = params.childUid
            )
        )
    }

    /**
     * childUid names the account the code is for; parentUid names the stored account whose master
     * token authorizes it.
     */
    data class Params(val childUid: Uid, val parentUid: Uid, val credentialsProvider: CredentialProvider)
}
