/*
 * Presents a stored `PassportAccountImpl` through the `MasterAccount` interface, reading most
 * properties straight from it and giving fixed values where it has no data: no country, empty
 * partitions, no social configuration, zero last-auth time, never hidden, version 1. Empty token
 * and login strings read as null. The account crosses process or component boundaries as a
 * `Parcelable` whose write and read sides must keep the same field order, and `create` builds one
 * from the backend's user info.
 */
package com.yandex.passport.internal

import android.accounts.Account
import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.PassportAccountUpgradeStatus
import com.yandex.passport.api.PassportSocialConfiguration
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.entities.Partitions
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.stash.Stash
import org.json.JSONObject

/** A signed-in account of this device as the SDK's screens see it, read from the stored [implementation]. */
internal class ModernAccount(override val implementation: PassportAccountImpl) : MasterAccount {
    override val stash get() = Stash(implementation.stashValues)
    override val uid: Uid get() = implementation.uid
    /**
     * An empty stored token becomes a null value, and that null is what makes `isLoggedOut` true.
     */
    override val masterToken get() = MasterToken(implementation.masterToken.ifEmpty { null })
    override val displayName: String? get() = implementation.primaryDisplayName
    override val displayLogin: String? get() = implementation.login.ifEmpty { null }
    override val avatarUrl: String? get() = implementation.avatarUrl
    override val country: String? get() = null
    override val version get() = 1
    override val partitions get() = Partitions.empty()
    /**
     * Falls back to the uid's number when there is no login: login "" with uid 123 gives "123".
     * The same name is used for the Android account below.
     */
    override val accountName get() = implementation.login.ifEmpty { implementation.uid.value.toString() }
    override val accountType: PassportAccountType get() = implementation.accountType
    override val environmentName get() = uid.environment.toString()
    override val androidAccount get() = Account(accountName, ACCOUNT_TYPE)
    override val socialConfiguration: PassportSocialConfiguration? get() = null
    override val lastAuthTimestamp get() = 0L
    override val isHidden get() = false
    /**
     * These type flags all come from `accountType`, which `PassportAccountImpl` derives from its
     * alias type.
     */
    override val isLite get() = accountType == PassportAccountType.LITE
    override val isSocial get() = accountType == PassportAccountType.SOCIAL
    override val isLoggedOut get() = masterToken.value == null
    override val displayNameOrLogin: String? get() = displayName ?: displayLogin
    override val isAvatarEnabled get() = !implementation.isAvatarEmpty
    override val hasPlus get() = implementation.hasPlus
    override val upgradeStatus: PassportAccountUpgradeStatus get() = PassportAccountUpgradeStatus.NOT_NEEDED
    override val phoneNumber: String? get() = implementation.phoneNumber
    /**
     * Only name, token, uid and the stash as JSON are filled in; the user info and legacy columns
     * are left null.
     */
    override val accountRow
        get() = AccountRow(accountName, masterToken.value, uid.value.toString(), null, null, stash.toJson(), null, null, null)
    override val isYandexoid get() = implementation.isYandexoid
    override val isPdd get() = accountType == PassportAccountType.PDD
    override val login get() = implementation.login
    override val isMailish get() = accountType == PassportAccountType.MAILISH
    override val isSocialOnly get() = isSocial

    /** The same account keeping [stash]. */
    fun copy(stash: Stash) = ModernAccount(implementation.copy(stashValues = stash.storage))

    /**
     * Two wrappers are equal whenever their data-class implementations are equal, regardless of
     * instance.
     */
    override fun equals(other: Any?) = other is ModernAccount && other.implementation == implementation
    override fun hashCode() = implementation.hashCode()

    override fun describeContents() = 0

    /**
     * The write order here is uid, token, login, display name, a five-string array, alias type,
     * the two flags as ints, stash map, client-token map, then `hasPlus`. `createFromParcel` reads
     * in exactly this order, so any change must be made on both sides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(implementation) {
        uid.writeToParcel(parcel, flags)
        parcel.writeString(masterToken)
        parcel.writeString(login)
        parcel.writeString(primaryDisplayName)
        // The array order (first name, last name, avatar, email, phone) is the index order
        // `createFromParcel` uses, and any entry may be null.
        parcel.writeStringArray(arrayOf(firstName, lastName, avatarUrl, email, phoneNumber))
        parcel.writeInt(aliasType)
        parcel.writeInt(if (isYandexoid) 1 else 0)
        parcel.writeInt(if (isBetaTester) 1 else 0)
        parcel.writeMap(stashValues)
        parcel.writeMap(clientTokens)
        parcel.writeInt(if (hasPlus) 1 else 0)
    }

    /**
     * `create` needs a non-null master token value and user info body; the `!!` on each throws
     * otherwise.
     */
    companion object {
        const val ACCOUNT_TYPE = "com.yandex.passport"

        /** The account of [environment] that the backend's [userInfo] tells of, signed in with [masterToken]. */
        @Suppress("UNUSED_PARAMETER")
        fun create(environment: Environment, masterToken: MasterToken, userInfo: UserInfo, stash: Stash, gotByMasterToken: String?) = ModernAccount(
            PassportAccountImpl.fromUserInfo(Uid(environment, userInfo.uidValue), masterToken.value!!, JSONObject(userInfo.body!!))
                .copy(stashValues = stash.storage)
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<ModernAccount> {
            override fun createFromParcel(parcel: Parcel): ModernAccount {
                val uid = Uid.CREATOR.createFromParcel(parcel)
                // Token, login and display name are non-null strings in `PassportAccountImpl`, so
                // the `!!` reads expect them to be present.
                val token = parcel.readString()!!
                val login = parcel.readString()!!
                val name = parcel.readString()!!
                val optional = parcel.createStringArray()!!
                val aliasType = parcel.readInt()
                val yandexoid = parcel.readInt() != 0
                val betaTester = parcel.readInt() != 0
                // Each call reads the next map from the parcel, so the two calls must follow the
                // write order of stash, then client tokens.
                fun map() = HashMap<String, String>().also { parcel.readMap(it, String::class.java.classLoader) }
                // Arguments are evaluated left to right, so the first `map()` yields the stash,
                // the second the client tokens, and `hasPlus` is read last, matching
                // `writeToParcel`.
                return ModernAccount(
                    PassportAccountImpl(
                        uid, token, login, name, optional[0], optional[1], optional[2], optional[3], optional[4],
                        aliasType, yandexoid, betaTester, map(), map(), parcel.readInt() != 0,
                    )
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<ModernAccount>(size)
        }
    }
}
