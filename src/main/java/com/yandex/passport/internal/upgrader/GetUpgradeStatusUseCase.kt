/*
 * Fetches the current account upgrade status for one uid from the backend on the background
 * dispatcher and maps the response flags to a PassportAccountUpgradeStatus. A successful status is
 * also written to the local account through StashUpdater. The request carries the uid's
 * environment, the device language and the stored account's master token. Every request outcome,
 * success or failure, is reported before it is converted.
 */
package com.yandex.passport.internal.upgrader

import com.dorvivex.darkside.cookies.domain.UseCase
import com.yandex.passport.api.PassportAccountUpgradeStatus
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.requests.CompleteStatusRequest
import com.yandex.passport.internal.report.reporters.AccountUpgradeReporter
import time.Timestamp

internal class GetUpgradeStatusUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val accountsRetriever: AccountsRetriever,
    private val completeStatusRequest: CompleteStatusRequest,
    private val contextUtils: ContextUtils,
    private val stashUpdater: StashUpdater,
    private val reporter: AccountUpgradeReporter,
) : UseCase<GetUpgradeStatusUseCase.Params, Result<PassportAccountUpgradeStatus>>(coroutineDispatchers.background) {

    private fun getMasterAccount(uid: Uid): MasterAccount? = accountsRetriever.retrieve().findAccount(uid)

    override suspend fun run(params: Params): Result<PassportAccountUpgradeStatus> {
        val environment = params.uid.environment
        val masterAccount = getMasterAccount(params.uid)
        // Accounts that are missing or not a ModernAccount fall back to MasterToken(null), so the
        // request is still sent instead of failing here.
        val masterToken = (masterAccount as? ModernAccount)?.masterToken ?: MasterToken(null)
        val preferredLanguage = contextUtils.getLanguage()

        val statusRequestResult = completeStatusRequest.execute(
            CompleteStatusRequest.Params(
                masterToken = masterToken,
                environment = environment,
                locale = preferredLanguage,
                // The actual status, as if the upgrade had never been put off.
                completionPostponedAt = Timestamp(0)
            )
        )
        reporter.reportStatusActualize(params.uid, params.source, statusRequestResult)
        return kotlin.runCatching {
            val response = statusRequestResult.getOrThrow()
            // The checks run in order and the first true flag wins, so a response that is both
            // required and complete gives REQUIRED. SKIPPED results only when completion is
            // available but not required, not recommended and not complete.
            when {
                response.isCompletionRequired -> PassportAccountUpgradeStatus.REQUIRED
                response.isCompletionRecommended -> PassportAccountUpgradeStatus.NEEDED
                response.isComplete -> PassportAccountUpgradeStatus.NOT_NEEDED
                !response.isCompletionAvailable -> PassportAccountUpgradeStatus.NOT_NEEDED
                else -> PassportAccountUpgradeStatus.SKIPPED
            }
        }.also { result ->
            result.getOrNull()?.let {
                // The account is looked up again here. If it no longer exists, the status is still
                // returned but is not stashed.
                getMasterAccount(params.uid)?.let {
                    stashUpdater.update(it, result.getOrThrow())
                }
            }
        }
    }

    data class Params(
        val uid: Uid,
        val source: UpgradeStatusRequestSource,
    )
}
