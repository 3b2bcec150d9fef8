/*
 * Adapts an account held as a name, uid, master token, type string and extra data to the
 * MasterAccount interface. It derives a numeric type code, a login and a social provider from the
 * type string and the name. accountTypeCode is the hub: the is* flags and accountType all compare
 * against it. Properties this form has no data for return fixed null, false or zero values. The
 * account round-trips through a Parcel via writeToParcel and LegacyAccountCreator, and
 * toAccountRow turns it into a storage row.
 */
package com.yandex.passport.internal

import accounts.AccountConstants
import android.accounts.Account
import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.PassportAccountUpgradeStatus
import com.yandex.passport.api.PassportPartitions
import com.yandex.passport.api.PassportSocialConfiguration
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.entities.Partitions
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.stash.Stash
import java.util.HashMap

class LegacyAccount(
    override val name: String,
    override val uid: Uid,
    override val masterToken: MasterToken,
    override val legacyAccountType: String,
    val legacyExtraData: LegacyExtraData,
    override val stash: Stash
) : MasterAccount, Parcelable {

    override val isPortal: Boolean get() = accountTypeCode == 1
    override val isSocial: Boolean get() = accountTypeCode == 6
    override val isHosted: Boolean get() = accountTypeCode == 7
    override val isPhone: Boolean get() = accountTypeCode == 10
    override val isExternalMail: Boolean get() = accountTypeCode == 12
    override val socialProviderCode: String?
        get() {
            if (legacyAccountType != "social") {
                return null
            }
            if (name.contains("@")) {
                val domain = name.substring(name.indexOf('@'))
                return socialCodesByDomain[domain]
            }
            return null
        }

    /**
     * Built once at construction from the name and the fixed account type constant, so it never
     * reflects later state.
     */
    override val account: Account = Account(name, AccountConstants.ACCOUNT_TYPE)

    override val accountType: PassportAccountType
        get() = PassportAccountType.from(accountTypeCode, false)

    /**
     * "team" always maps to 1, whatever the uid or name. For "login" and any unrecognised type
     * string, the uid threshold is checked before the name. A uid at or above it gives 7 even when
     * the name contains '@'. Below it, "x@y" gives 5 and a plain name gives 1.
     */
    override val accountTypeCode: Int
        get() {
            when (legacyAccountType) {
                "team" -> return 1
                "login" -> {
                    if (uid.value >= 1130000000000000L) {
                        return 7
                    } else if (name.contains("@")) {
                        return 5
                    }
                    return 1
                }
                "phone" -> return 10
                "social" -> return 6
                "external_mail" -> return 12
            }
            return if (uid.value >= 1130000000000000L) {
                7
            } else if (name.contains("@")) {
                5
            } else 1
        }

    override val displayName: String?
        get() = legacyExtraData.displayName

    /**
     * The extra-data login wins only when it is non-null and the type is not "phone". Phone
     * accounts therefore always report their name.
     */
    override val login: String
        get() = if (legacyExtraData.login != null && !"phone".equals(legacyAccountType)) legacyExtraData.login else name

    /**
     * With name "a" and extra login "b" this returns "a". When login falls back to name, it
     * returns null.
     */
    override val loginIfDiffers: String?
        get() = if (name != login) name else null

    /**
     * A missing flag in the extra data counts as not completed.
     */
    override val isRegistrationCompleted: Boolean
        get() = legacyExtraData.isRegistrationCompleted ?: false

    override val upgradeStatus: PassportAccountUpgradeStatus
        get() = PassportAccountUpgradeStatus.NOT_NEEDED

    override val secondaryLogin: String?
        get() = null

    override val avatarUrl: String?
        get() = null

    /**
     * True for "team", "login" and any unrecognised type string.
     */
    override val isLoginBased: Boolean
        get() = !("external_mail".equals(legacyAccountType)
            || "phone".equals(legacyAccountType)
            || "social".equals(legacyAccountType))

    override val externalId: String?
        get() = null

    override val isChildAccount: Boolean
        get() = false

    override val hasPlus: Boolean
        get() = false

    /**
     * Social and external-mail accounts show an empty string rather than their name.
     */
    override fun getVisibleName(): String? {
        return if ("social".equals(legacyAccountType)
            || "external_mail".equals(legacyAccountType)) "" else name
    }

    /**
     * Columns this form has no value for are null. The environment comes from the uid, and the
     * extra data is serialized into the final column.
     */
    override fun toAccountRow(): AccountRow {
        return AccountRow(
            name, masterToken.storageValue(), null, null,
            null, null, legacyAccountType, uid.environment.storageValue(), legacyExtraData.serialize()
        )
    }

    override fun getAuthToken(): String? {
        return null
    }

    override fun getPartitions(): Partitions {
        return PassportPartitions.DEFAULT
    }

    override fun getDeviceId(): String? {
        return null
    }

    /**
     * The arguments are positional, so their order must match the PassportAccountImpl constructor.
     * Null Yandexoid or beta-tester flags become false. The boolean after them is true only when
     * the master token carries a value.
     */
    override fun toPassportAccount(): PassportAccountImpl {
        return PassportAccountImpl(uid,
            login,
            loginIfDiffers,
            legacyExtraData.displayName,
            isRegistrationCompleted,
            null,
            legacyExtraData.isYandexoid ?: false,
            "",
            legacyExtraData.isBetaTester ?: false,
            masterToken.value != null,
            stash,
            account,
            accountType,
            null,
            false,
            null,
            null,
            null,
            null,
            getPartitions(),
            null,
            false,
            false,
            false,
            false,
            true)
    }

    override fun getLastModified(): Long {
        return 0
    }

    /**
     * socialProviderCode is recomputed on each read. The `!!` holds because name and
     * legacyAccountType are immutable, so the second read returns the same non-null code.
     */
    override fun getSocialConfiguration(): PassportSocialConfiguration? {
        return if (socialProviderCode != null) {
            SocialConfiguration.fromProviderCode(socialProviderCode!!)
        } else null
    }

    override fun getUpgradeTimestamp(): Long {
        return 0
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is name, uid, master token, type string, extra data, stash. createFromParcel
     * reads in exactly this order, so any change must be made in both places.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        uid.writeToParcel(out, flags)
        out.writeParcelable(masterToken, flags)
        out.writeString(legacyAccountType)
        legacyExtraData.writeToParcel(out, flags)
        stash.writeToParcel(out, flags)
    }

    /**
     * Equality compares all six constructor values, so two accounts with the same uid but
     * different tokens or stash are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LegacyAccount) return false

        if (name != other.name) return false
        if (uid != other.uid) return false
        if (masterToken != other.masterToken) return false
        if (legacyAccountType != other.legacyAccountType) return false
        if (legacyExtraData != other.legacyExtraData) return false
        if (stash != other.stash) return false

        return true
    }

    /**
     * Combines the same six fields as equals, keeping equal objects' hashes identical.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + uid.hashCode()
        result = 31 * result + masterToken.hashCode()
        result = 31 * result + legacyAccountType.hashCode()
        result = 31 * result + legacyExtraData.hashCode()
        result = 31 * result + stash.hashCode()
        return result
    }

    class LegacyAccountCreator : Parcelable.Creator<LegacyAccount> {
        /**
         * The `!!` calls throw if the parcel yields a null name, token or type string.
         */
        override fun createFromParcel(parcel: Parcel): LegacyAccount {
            return LegacyAccount(
                parcel.readString()!!,
                Uid.CREATOR.createFromParcel(parcel),
                parcel.readParcelable(LegacyAccount::class.java.classLoader)!!,
                parcel.readString()!!,
                LegacyExtraData.CREATOR.createFromParcel(parcel),
                Stash.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<LegacyAccount?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "LegacyAccount(name=$name, uid=$uid, masterToken=$masterToken, legacyAccountType=$legacyAccountType, legacyExtraData=$legacyExtraData, stash=$stash)"
    }

    companion object {
        /**
         * Keys include the leading '@' to match the substring taken in socialProviderCode. The map
         * is shared by all instances.
         */
        val socialCodesByDomain = HashMap<String, String>()

        init {
            socialCodesByDomain["@vk.com"] = "vk"
            socialCodesByDomain["@fb.com"] = "fb"
            socialCodesByDomain["@tw.com"] = "tw"
            socialCodesByDomain["@mr.com"] = "mr"
            socialCodesByDomain["@gg.com"] = "gg"
            socialCodesByDomain["@ok.com"] = "ok"
        }

        @JvmField val CREATOR = LegacyAccountCreator()
    }
}
