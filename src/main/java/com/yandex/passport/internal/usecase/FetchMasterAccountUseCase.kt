/*
 * Builds a MasterAccount from a master token by fetching the user's info through
 * getAllUserInfoUseCase on the io dispatcher and wrapping it in a ModernAccount. The work after
 * the fetch runs only on a successful result, inside map. It reports the uid, carries over the
 * stash of the account named by reloginUid, and adds the social provider code for one alias type.
 * When the mega user info feature is on, it also requests children and completion status, stores
 * members through databaseHelper and writes any upgrade status into the stash and through
 * accountsUpdater.
 */
package com.yandex.passport.internal.usecase

import domain.SuspendUseCase
import com.yandex.passport.api.PassportSocialProviderCode
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.ui.lang.UiLanguageProvider
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.internal.database.DatabaseHelper
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.features.MegaUserInfoFeature
import com.yandex.passport.internal.report.reporters.AuthReporter
import com.yandex.passport.internal.stash.Stash
import com.yandex.passport.internal.stash.StashCell

/**
 * Fetches a [MasterAccount] given the master token and the environment.
 */
internal class FetchMasterAccountUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val getAllUserInfoUseCase: GetAllUserInfoUseCase,
    private val tokenActionReporter: AuthReporter,
    private val megaUserInfoFeature: MegaUserInfoFeature,
    private val databaseHelper: DatabaseHelper,
    private val uiLanguage: UiLanguageProvider,
    private val accountsUpdater: AccountsUpdater,
    private val accountsRetriever: AccountsRetriever
) : SuspendUseCase<FetchMasterAccountUseCase.Params, MasterAccount>(coroutineDispatchers.io) {

    /**
     * Returns the fetch's failure unchanged; on success returns the built account, saved or not as
     * the steps below decide.
     */
    override suspend fun run(params: Params): Result<MasterAccount> {
        // The eTag is the current UI language only when the feature is enabled, otherwise null,
        // while language is always sent as null.
        val eTag = if (isMegaUserInfoEnabled) uiLanguage.get().languageOf() else null
        return getAllUserInfoUseCase.execute(
            GetAllUserInfoUseCase.Params(
                masterToken = params.masterToken,
                environment = params.environment,
                needChildren = isMegaUserInfoEnabled,
                needCompletionStatus = isMegaUserInfoEnabled,
                language = null,
                eTag = eTag,
            )
        ).map { megaUserInfo ->
            val userInfo = megaUserInfo.userInfo

            // The uid is reported with the analytics source before any account is built, so it is
            // reported even if later steps throw.
            tokenActionReporter.reportUid(userInfo.uidValue.toString(), params.analyticsFromValue)

            // Without a reloginUid no stored account is looked up, and the stash starts empty.
            val oldAccount = params.reloginUid?.let { reloginUid ->
                accountsRetriever.retrieve().findAccount(reloginUid)
            }
            // Reusing the old account's stash keeps its cells across a relogin.
            var stash = (oldAccount as ModernAccount?)?.stash ?: Stash.empty()

            // Only for primary alias type 12 is the social provider code written; a null
            // socialCode writes a null value.
            if (userInfo.primaryAliasType == 12) {
                stash = stash.copyWith(StashCell.MAILISH_SOCIAL_CODE, params.socialCode?.providerCode, touchTimestamp = true)
            }
            var account = ModernAccount.create(
                environment = params.environment,
                masterToken = params.masterToken,
                userInfo = userInfo,
                stash = stash,
                gotByMasterToken = null,
            )
            // The feature flag is read again here, so it is checked on each access rather than
            // once per run.
            if (isMegaUserInfoEnabled) {
                // Members are stored under the uid of the newly built account.
                databaseHelper.updateMembers(account.uid, megaUserInfo.members)
                // A null upgrade status leaves both the stash and the stored account unchanged.
                megaUserInfo.passportAccountUpgradeStatus?.let {
                    val stashNew = stash.copyWith(
                        StashCell.UPGRADE_STATUS,
                        it.ordinal.toString(),
                        touchTimestamp = true
                    )
                    // The returned account carries the new stash, so callers see the upgrade
                    // status too.
                    account = account.copy(stash = stashNew)
                    accountsUpdater.update(
                        account,
                        StashCell.UPGRADE_STATUS to it.ordinal.toString()
                    )
                }
            }

            account
        }
    }

    /**
     * Reads megaUserInfoFeature on every access instead of caching the value.
     */
    val isMegaUserInfoEnabled
        get() = megaUserInfoFeature.isEnabled

    data class Params(
        val environment: Environment,
        val masterToken: MasterToken,
        val socialCode: PassportSocialProviderCode?,
        val analyticsFromValue: AnalyticsFromValue,
        val reloginUid: Uid?,
    )
}
