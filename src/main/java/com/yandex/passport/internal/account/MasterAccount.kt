/*
 * Describes a stored account as an Account2 that can also be parcelled, with its uid, master
 * token, display data, flags and Android account. toMaster hands back the implementation object as
 * the account that applications see. The companion functions put the account into a Bundle under
 * one key and read it back from that key. The strict reader throws if nothing is found, while the
 * other reader first checks that the key is present.
 */
package com.yandex.passport.internal.account

import android.accounts.Account
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.yandex.passport.api.PassportAccount
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.PassportAccountUpgradeStatus
import com.yandex.passport.api.PassportSocialConfiguration
import com.yandex.passport.common.account.Account2
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.AccountRow
import com.yandex.passport.internal.entities.Partitions
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.stash.Stash

interface MasterAccount : Account2, Parcelable {
    val stash: Stash
    override val uid: Uid
    override val masterToken: MasterToken
    override val displayName: String?
    override val displayLogin: String?
    val avatarUrl: String?
    override val country: String?
    val version: Int
    val partitions: Partitions
    val accountName: String
    override val accountType: PassportAccountType
    val environmentName: String
    val androidAccount: Account
    val implementation: PassportAccountImpl
    val socialConfiguration: PassportSocialConfiguration?
    override val lastAuthTimestamp: Long
    val isHidden: Boolean
    val isLite: Boolean
    val isSocial: Boolean
    val isLoggedOut: Boolean
    val displayNameOrLogin: String?
    val isAvatarEnabled: Boolean
    val hasPlus: Boolean
    val upgradeStatus: PassportAccountUpgradeStatus?

    override val phoneNumber: String?

    override val accountRow: AccountRow

    override val isYandexoid: Boolean

    override val isPdd: Boolean

    override val login: String

    override val isMailish: Boolean

    override val isSocialOnly: Boolean

    /** The account as applications get it. */
    fun toMaster(): PassportAccount = implementation

    companion object {
        /**
         * Stores the account as a Parcelable under "master-account", the same key that both
         * readers below look up.
         */
        internal fun MasterAccount.toBundle() = bundleOf(
            "master-account" to this
        )

        /**
         * A missing key or a null value becomes null after the cast and ends in
         * IllegalStateException. A value of some other type fails the cast with ClassCastException
         * instead.
         */
        internal fun Bundle.getMasterAccount(): MasterAccount =
            getParcelable<Parcelable>("master-account") as MasterAccount?
                ?: throw IllegalStateException("can't get required parcelable master-account")

        /**
         * Returns null only when the key is absent. A key that is present with a null value still
         * reaches getMasterAccount and throws.
         */
        internal fun Bundle.getMasterAccountOrNull(): MasterAccount? =
            takeIf { it.containsKey("master-account") }?.getMasterAccount()
    }
}
