package com.yandex.passport.internal.upgrader

import com.yandex.passport.api.PassportAccountUpgradeStatus
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.internal.stash.StashCell

/** Keeps the upgrade status the backend gave for an account in the account's stash. */
internal class StashUpdater(private val accountsUpdater: AccountsUpdater) {
    fun update(account: MasterAccount, status: PassportAccountUpgradeStatus) =
        accountsUpdater.update(account, StashCell.UPGRADE_STATUS to status.ordinal.toString())
}
