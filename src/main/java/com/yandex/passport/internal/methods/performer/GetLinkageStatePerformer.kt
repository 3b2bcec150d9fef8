/*
 * Answers a linkage-state query for two uids. It finds both accounts locally, builds request
 * parameters from their master tokens, and asks the backend for the linkage state. Every failure,
 * local or remote, comes back inside the returned Result.
 */
package com.yandex.passport.internal.methods.performer

import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.credentials.MasterCredentialsProvider
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.methods.PassportMethod
import com.yandex.passport.internal.network.backend.requests.CheckLinkageRequest
import com.yandex.passport.internal.network.response.LinkageState
import kotlinx.coroutines.runBlocking

internal class GetLinkageStatePerformer(
    private val accountsRetriever: AccountsRetriever,
    private val checkLinkageRequest: CheckLinkageRequest,
    private val masterCredentialsProvider: MasterCredentialsProvider,
) {

    /**
     * The call blocks the caller until the backend answers.
     */
    fun performMethod(method: PassportMethod.GetLinkageState): Result<LinkageState> = runBlocking {
        getLinkage(method.uid1.value, method.uid2.value)
    }

    /** Asks the backend, with both accounts' master tokens, whether [uid2] is linked to [uid1]. */
    private suspend fun getLinkage(uid1: Uid, uid2: Uid): Result<LinkageState> = runCatching {
        // uid1 is treated as the parent and uid2 as the child. If either account is missing,
        // PassportAccountNotFoundException is thrown and runCatching turns it into a failed
        // Result.
        val accounts = accountsRetriever.retrieve()
        val parent = accounts.findAccount(uid1) ?: throw PassportAccountNotFoundException(uid1)
        val child = accounts.findAccount(uid2) ?: throw PassportAccountNotFoundException(uid2)
        // A null master token is sent as an empty string. The client id and environment both come
        // from uid1 alone. mapCatching then runs the request, and getOrThrow rethrows a failed
        // response so that it also ends up as a failure.
        CheckLinkageRequest.Params(
            parentMasterTokenValue = parent.masterToken.value.orEmpty(),
            childMasterTokenValue = child.masterToken.value.orEmpty(),
            masterClientId = masterCredentialsProvider.getClientCredentials(uid1.environment).clientId,
            environment = uid1.environment,
        )
    }.mapCatching { checkLinkageRequest.execute(it).getOrThrow().linkageState }
}
