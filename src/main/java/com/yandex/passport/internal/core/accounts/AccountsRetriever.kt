package com.yandex.passport.internal.core.accounts

import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.entities.Uid

/** Reads the accounts of this device. */
internal class AccountsRetriever(private val repository: AccountsRepository) {
    fun retrieve() = AccountsSnapshot(repository.all().map(::ModernAccount))
}

/** The accounts of the device at one moment. */
internal class AccountsSnapshot(val accounts: List<MasterAccount>) {
    fun masterAccounts(): List<MasterAccount> = accounts
    fun findAccount(uid: Uid): MasterAccount? = accounts.firstOrNull { it.uid == uid }
}
