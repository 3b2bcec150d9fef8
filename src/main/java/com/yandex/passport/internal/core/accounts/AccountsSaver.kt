package com.yandex.passport.internal.core.accounts

import com.yandex.passport.internal.report.reporters.DropPlace
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.stash.StashCell

/** Keeps a fetched account in the device's accounts store, replacing the one with its uid. */
internal class AccountsSaver(private val repository: AccountsRepository) {
    @Suppress("UNUSED_PARAMETER")
    fun saveAccount(account: MasterAccount, reason: String, notify: Boolean): ModernAccount {
        repository.save(account.implementation)
        return ModernAccount(account.implementation)
    }
}

/** Changes what the accounts store keeps of an account. */
internal class AccountsUpdater(private val repository: AccountsRepository) {
    /** The stored account of [account]'s uid keeps [values] in its stash cells. */
    fun update(account: MasterAccount, vararg values: Pair<StashCell, String>) {
        val stored = repository.find(account.uid) ?: return
        repository.save(stored.copy(stashValues = stored.stashValues + values.map { (cell, value) -> cell.value to value }))
    }

    /** Removes [account] from the device: at [place] the backend no longer took its master token. */
    fun dropAccount(account: MasterAccount, @Suppress("UNUSED_PARAMETER") place: DropPlace) {
        repository.remove(account.uid)
    }
}
