/*
 * Gives a read-only view of a stored account: its uid, master token and profile fields, together
 * with its stored row and type flags.
 */
package com.yandex.passport.common.account

import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.internal.AccountRow
import com.yandex.passport.internal.entities.Uid

/** What every stored account tells about itself. */
interface Account2 {
    /**
     * Identifies the account within its environment.
     */
    val uid: Uid
    val masterToken: MasterToken
    val displayName: String?
    val displayLogin: String?
    val country: String?
    val accountType: PassportAccountType
    val lastAuthTimestamp: Long
    val phoneNumber: String?
    val accountRow: AccountRow
    val isYandexoid: Boolean
    val isPdd: Boolean
    val login: String
    val isMailish: Boolean
    val isSocialOnly: Boolean
}
