/*
 * Prepares what is needed to open the account upgrade flow for one uid, running on the IO
 * dispatcher. It reports the launch, fetches the upgrade URL and reports that URL result. It then
 * bundles the caller's context, the URL and the locally stored account into one result. A failed
 * URL lookup, or anything thrown while reading accounts, is returned as a failed Result instead of
 * escaping as an exception.
 */
package com.yandex.passport.internal.upgrader

import android.content.Context
import com.dorvivex.darkside.cookies.domain.UseCase
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.url.Url2
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.report.ReportEvent2
import com.yandex.passport.internal.report.reporters.AccountUpgradeReporter
import com.yandex.passport.internal.ui.UpgraderExtras

internal class AccountUpgradeLaunchUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val getUpgradeUrlUseCase: GetUpgradeUrlUseCase,
    private val accountsRetriever: AccountsRetriever,
    private val reporter: AccountUpgradeReporter
) : UseCase<AccountUpgradeLaunchUseCase.Params, Result<AccountUpgradeLaunchUseCase.AccountUpgradeLaunchResult>>(coroutineDispatchers.io) {

    override suspend fun run(params: Params): Result<AccountUpgradeLaunchResult> {
        val uid = params.upgraderExtras.uid
        reporter.reportWithUid(ReportEvent2.UpgradeEvents.AccountUpgradeEvents.launch, uid)
        val getUpgradeUrlResult = getUpgradeUrlUseCase.execute(uid)
        // This runs before the result is unwrapped, so both failed and successful URL lookups are
        // reported.
        reporter.reportUpgradeUrl(uid, getUpgradeUrlResult)
        // getOrThrow rethrows the URL failure so that runCatching turns it into the returned
        // failure. A uid with no stored account still succeeds, with a null account.
        return runCatching {
            AccountUpgradeLaunchResult(
                params.context,
                getUpgradeUrlResult.getOrThrow(),
                accountsRetriever.retrieve().findAccount(uid)
            )
        }
    }

    data class Params(
        val context: Context,
        val upgraderExtras: UpgraderExtras
    )

    data class AccountUpgradeLaunchResult(
        val context: Context,
        val url: Url2,
        val account: MasterAccount?,
    )
}
