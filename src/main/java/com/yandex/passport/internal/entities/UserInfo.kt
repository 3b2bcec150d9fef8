/*
 * Holds the account profile decoded from a server JSON body, together with the raw body, an entity
 * tag and the time it was retrieved, and moves it across Android process boundaries as a
 * Parcelable. Decoding goes parse → fromJson → copyWithBody: the JSON supplies the profile fields,
 * and the three transient fields are filled in afterwards from the caller's arguments. formatEtag
 * builds the "<seconds>:<tag>" string that parse later splits. writeToParcel and ParcelCreator
 * must handle the fields in exactly the same order and encoding. equals, hashCode and toString
 * cover every field, the transient ones included.
 */
package com.yandex.passport.internal.entities

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import parcel.ParcelUtils
import time.TimeSpan
import util.ThemeUtils

@Serializable
class UserInfo(
    @Transient val body: String? = null,
    @Transient val eTag: String? = null,
    @Transient val retrievalTime: TimeSpan = TimeSpan(0L),
    @SerialName("uid") val uidValue: Long,
    @SerialName("display_name") val displayName: String,
    @SerialName("normalized_display_login") val normalizedDisplayLogin: String? = null,
    @SerialName("primary_alias_type") val primaryAliasType: Int,
    @SerialName("native_default_email") val nativeDefaultEmail: String? = null,
    @SerialName("avatar_url") val avatarUrl: String,
    @SerialName("is_avatar_empty") val isAvatarEmpty: Boolean = false,
    @SerialName("social_provider") val socialProviderCode: String? = null,
    @SerialName("has_password") val hasPassword: Boolean = false,
    @SerialName("yandexoid_login") val yandexoidLogin: String? = null,
    @SerialName("is_beta_tester") val isBetaTester: Boolean = false,
    @SerialName("has_plus") val hasPlus: Boolean = false,
    @SerialName("has_music_subscription") val hasMusicSubscription: Boolean = false,
    @SerialName("firstname") val firstName: String? = null,
    @SerialName("lastname") val lastName: String? = null,
    @SerialName("birthday") val birthday: String? = null,
    @SerialName("x_token_issued_at") val xTokenIssuedAt: Int = 0,
    @SerialName("display_login") val displayLogin: String? = null,
    @SerialName("public_id") val publicId: String? = null,
    @SerialName("is_child") val isChild: Boolean = false,
    @SerialName("machine_readable_login") val machineReadableLogin: String? = null,
    @SerialName("is_2fa_enabled") val is2faEnabled: Boolean = false,
    @SerialName("is_sms_2fa_enabled") val isSms2faEnabled: Boolean = false,
    @SerialName("is_rfc_2fa_enabled") val isRfc2faEnabled: Boolean = false,
    @SerialName("partitions")
    @Serializable(with = PartitionsSerializer::class) val partitions: Partitions = Partitions.empty(),
    @SerialName("picture_login_forbidden") val isPictureLoginForbidden: Boolean = false,
    @SerialName("is_xtoken_trusted") val isXtokenTrusted: Boolean = false,
    @SerialName("plus_card") val hasPlusCard: Boolean = false,
    @SerialName("pro_card") val hasProCard: Boolean = false,
    @SerialName("has_family") val hasFamily: Boolean = false,
    @SerialName("drive_user") val isDriveUser: Boolean = false,
    @SerialName("is_taxi_company_bound") val isTaxiCompanyBound: Boolean = false
) : Parcelable {

    // Zero means the parcel carries no file descriptors.
    override fun describeContents(): Int = 0

    companion object {

        /**
         * ignoreUnknownKeys lets the server add new keys without breaking decoding; keys with no
         * matching property are dropped.
         */
        private val json = Json { ignoreUnknownKeys = true }

        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = ParcelCreator()

        // The stored eTag has the form "<retrieval time>:<etag>".
        fun parse(body: String, eTag: String?): UserInfo {
            // A null eTag skips splitting, so the result has no tag and a zero retrieval time.
            return if (eTag != null) {
                // The string is split on every colon, so a tag that itself contains a colon
                // produces more than two parts.
                val parts = eTag.split(':')
                // Only an exact two-part split is used; "1700:abc:1" gives three parts and falls
                // through to the untagged result below.
                if (parts.size == 2) {
                    // The tag part goes through ThemeUtils.normalize, and the time part is read as
                    // whole seconds. "1700:abc" gives 1700 seconds, while "x:abc" gives 0 seconds
                    // because toIntOrNull returns null.
                    return fromJson(body, ThemeUtils.normalize(parts[1]), TimeSpan(seconds = parts[0].toIntOrNull() ?: 0))
                }
                // Reached when the split did not give exactly two parts, so the whole stored tag
                // is discarded, not just the malformed piece.
                fromJson(body, null, TimeSpan(0L))
            } else fromJson(body, null, TimeSpan(0L))
        }

        /**
         * Any decode exception reaches the caller unchanged, and parse's callers get it the same
         * way.
         */
        fun fromJson(body: String, eTag: String?, retrievalTime: TimeSpan): UserInfo {
            // This instance has the transient fields at their defaults: null body, null tag and
            // zero time.
            val decoded = json.decodeFromString<UserInfo>(body)
            // The decoded profile is rebuilt with the original text and the caller's tag and time,
            // so body keeps the exact server JSON rather than a re-encoding.
            return decoded.copyWithBody(body, eTag, retrievalTime)
        }

        /**
         * Produces the stored form that parse reads back: the retrieval time in whole seconds, a
         * colon, then the tag text.
         */
        fun formatEtag(retrievalTime: TimeSpan, body: String?): String {
            // With 1700 seconds and "abc" the result is "1700:abc". A null body still leaves the
            // colon after the seconds. Fractional seconds are lost in toInt(), so parse restores
            // only the whole-second value.
            return retrievalTime.seconds.toInt().toString() + ":" + (body ?: "")
        }
    }

    // The write order here is the contract for createFromParcel; adding, removing or reordering a
    // field means changing both places in the same way.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(body)
        out.writeString(eTag)
        // Time is written in milliseconds and read back through TimeSpan(Long), so the two must
        // use the same unit for a round trip to keep the value.
        out.writeLong(retrievalTime.millis)
        out.writeLong(uidValue)
        out.writeString(displayName)
        out.writeString(normalizedDisplayLogin)
        out.writeInt(primaryAliasType)
        out.writeString(nativeDefaultEmail)
        out.writeString(avatarUrl)
        // Booleans travel as ints, 1 for true and 0 for false, and the reader treats any nonzero
        // value as true.
        out.writeInt(if (isAvatarEmpty) 1 else 0)
        out.writeString(socialProviderCode)
        out.writeInt(if (hasPassword) 1 else 0)
        out.writeString(yandexoidLogin)
        out.writeInt(if (isBetaTester) 1 else 0)
        out.writeInt(if (hasPlus) 1 else 0)
        out.writeInt(if (hasMusicSubscription) 1 else 0)
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeString(birthday)
        out.writeInt(xTokenIssuedAt)
        out.writeString(displayLogin)
        out.writeString(publicId)
        out.writeInt(if (isChild) 1 else 0)
        out.writeString(machineReadableLogin)
        out.writeInt(if (is2faEnabled) 1 else 0)
        out.writeInt(if (isSms2faEnabled) 1 else 0)
        out.writeInt(if (isRfc2faEnabled) 1 else 0)
        // Partitions goes through ParcelUtils rather than a typed Parcel call, and the reader has
        // to undo it the same way.
        ParcelUtils.writeValue(partitions, out)
        out.writeInt(if (isPictureLoginForbidden) 1 else 0)
        out.writeInt(if (isXtokenTrusted) 1 else 0)
        out.writeInt(if (hasPlusCard) 1 else 0)
        out.writeInt(if (hasProCard) 1 else 0)
        out.writeInt(if (hasFamily) 1 else 0)
        out.writeInt(if (isDriveUser) 1 else 0)
        out.writeInt(if (isTaxiCompanyBound) 1 else 0)
    }

    // Arguments are passed by position in the constructor's declaration order, which has to match
    // the write order in writeToParcel.
    private class ParcelCreator : Parcelable.Creator<UserInfo> {
        /**
         * displayName and avatarUrl are asserted non-null, which holds because the writer gets
         * them from non-null properties. The Partitions cast throws ClassCastException if the
         * stored value is of another type.
         */
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(
                parcel.readString(),
                parcel.readString(),
                TimeSpan(parcel.readLong()),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                ParcelUtils.readValue(parcel) as Partitions,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        /**
         * Parcelable.Creator needs this for typed arrays; its slots start empty and are filled by
         * the caller.
         */
        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }

    // The identity check short-cuts self-comparison. Once other is smart-cast to UserInfo,
    // overload resolution picks the private equals(UserInfo), so the call does not recurse into
    // this method.
    override fun equals(other: Any?): Boolean {
        return this === other || (other is UserInfo && equals(other))
    }

    // The transient fields are compared too, so two objects decoded from the same JSON with
    // different tags or retrieval times are not equal.
    private fun equals(that: UserInfo): Boolean {
        return body == that.body && eTag == that.eTag && retrievalTime == that.retrievalTime && uidValue == that.uidValue
                && displayName == that.displayName && normalizedDisplayLogin == that.normalizedDisplayLogin
                && primaryAliasType == that.primaryAliasType && nativeDefaultEmail == that.nativeDefaultEmail
                && avatarUrl == that.avatarUrl && isAvatarEmpty == that.isAvatarEmpty && socialProviderCode == that.socialProviderCode
                && hasPassword == that.hasPassword && yandexoidLogin == that.yandexoidLogin && isBetaTester == that.isBetaTester
                && hasPlus == that.hasPlus && hasMusicSubscription == that.hasMusicSubscription && firstName == that.firstName
                && lastName == that.lastName && birthday == that.birthday && xTokenIssuedAt == that.xTokenIssuedAt
                && displayLogin == that.displayLogin && publicId == that.publicId && isChild == that.isChild
                && machineReadableLogin == that.machineReadableLogin && is2faEnabled == that.is2faEnabled
                && isSms2faEnabled == that.isSms2faEnabled && isRfc2faEnabled == that.isRfc2faEnabled
                && this.partitions == that.partitions && isPictureLoginForbidden == that.isPictureLoginForbidden
                && isXtokenTrusted == that.isXtokenTrusted && hasPlusCard == that.hasPlusCard && hasProCard == that.hasProCard
                && hasFamily == that.hasFamily && isDriveUser == that.isDriveUser && isTaxiCompanyBound == that.isTaxiCompanyBound
    }

    // Follows the usual 31-multiplier scheme over the same fields equals compares, so equal
    // objects hash alike. Int arithmetic wraps on overflow, which leaves the result deterministic.
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (body?.hashCode() ?: 0)
        result = 31 * result + (eTag?.hashCode() ?: 0)
        result = 31 * result + retrievalTime.hashCode()
        // Folds the 64-bit uid into 32 bits by XOR-ing its high half into its low half; for uid 5
        // the high half is 0, so the term is 5.
        result = 31 * result + (uidValue xor (uidValue ushr 32)).toInt()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + (normalizedDisplayLogin?.hashCode() ?: 0)
        // primaryAliasType and xTokenIssuedAt are already Ints and are added as they are.
        result = 31 * result + primaryAliasType
        result = 31 * result + (nativeDefaultEmail?.hashCode() ?: 0)
        result = 31 * result + avatarUrl.hashCode()
        result = 31 * result + (if (isAvatarEmpty) 1 else 0)
        result = 31 * result + (socialProviderCode?.hashCode() ?: 0)
        result = 31 * result + (if (hasPassword) 1 else 0)
        result = 31 * result + (yandexoidLogin?.hashCode() ?: 0)
        result = 31 * result + (if (isBetaTester) 1 else 0)
        result = 31 * result + (if (hasPlus) 1 else 0)
        result = 31 * result + (if (hasMusicSubscription) 1 else 0)
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (birthday?.hashCode() ?: 0)
        result = 31 * result + xTokenIssuedAt
        result = 31 * result + (displayLogin?.hashCode() ?: 0)
        result = 31 * result + (publicId?.hashCode() ?: 0)
        result = 31 * result + (if (isChild) 1 else 0)
        result = 31 * result + (machineReadableLogin?.hashCode() ?: 0)
        result = 31 * result + (if (is2faEnabled) 1 else 0)
        result = 31 * result + (if (isSms2faEnabled) 1 else 0)
        result = 31 * result + (if (isRfc2faEnabled) 1 else 0)
        result = 31 * result + partitions.hashCode()
        result = 31 * result + (if (isPictureLoginForbidden) 1 else 0)
        result = 31 * result + (if (isXtokenTrusted) 1 else 0)
        result = 31 * result + (if (hasPlusCard) 1 else 0)
        result = 31 * result + (if (hasProCard) 1 else 0)
        result = 31 * result + (if (hasFamily) 1 else 0)
        result = 31 * result + (if (isDriveUser) 1 else 0)
        result = 31 * result + (if (isTaxiCompanyBound) 1 else 0)
        return result
    }

    // Every field is printed, including the full raw body and tag.
    override fun toString(): String {
        return "UserInfo(body=$body, eTag=$eTag, retrievalTime=$retrievalTime, uidValue=$uidValue, displayName=$displayName, normalizedDisplayLogin=$normalizedDisplayLogin, primaryAliasType=$primaryAliasType, nativeDefaultEmail=$nativeDefaultEmail, avatarUrl=$avatarUrl, isAvatarEmpty=$isAvatarEmpty, socialProviderCode=$socialProviderCode, hasPassword=$hasPassword, yandexoidLogin=$yandexoidLogin, isBetaTester=$isBetaTester, hasPlus=$hasPlus, hasMusicSubscription=$hasMusicSubscription, firstName=$firstName, lastName=$lastName, birthday=$birthday, xTokenIssuedAt=$xTokenIssuedAt, displayLogin=$displayLogin, publicId=$publicId, isChild=$isChild, machineReadableLogin=$machineReadableLogin, is2faEnabled=$is2faEnabled, isSms2faEnabled=$isSms2faEnabled, isRfc2faEnabled=$isRfc2faEnabled, partitions=$partitions, isPictureLoginForbidden=$isPictureLoginForbidden, isXtokenTrusted=$isXtokenTrusted, hasPlusCard=$hasPlusCard, hasProCard=$hasProCard, hasFamily=$hasFamily, isDriveUser=$isDriveUser, isTaxiCompanyBound=$isTaxiCompanyBound)"
    }

    // The class is not a data class, so this is the only shown way to get a modified copy. It
    // keeps every decoded profile field and swaps in only the three transient values; fromJson
    // relies on it to attach the body, tag and time after decoding.
    fun copyWithBody(newBody: String?, newEtag: String?, newRetrievalTime: TimeSpan): UserInfo {
        return UserInfo(
            body = newBody,
            eTag = newEtag,
            retrievalTime = newRetrievalTime,
            uidValue = this.uidValue,
            displayName = this.displayName,
            normalizedDisplayLogin = this.normalizedDisplayLogin,
            primaryAliasType = this.primaryAliasType,
            nativeDefaultEmail = this.nativeDefaultEmail,
            avatarUrl = this.avatarUrl,
            isAvatarEmpty = this.isAvatarEmpty,
            socialProviderCode = this.socialProviderCode,
            hasPassword = this.hasPassword,
            yandexoidLogin = this.yandexoidLogin,
            isBetaTester = this.isBetaTester,
            hasPlus = this.hasPlus,
            hasMusicSubscription = this.hasMusicSubscription,
            firstName = this.firstName,
            lastName = this.lastName,
            birthday = this.birthday,
            xTokenIssuedAt = this.xTokenIssuedAt,
            displayLogin = this.displayLogin,
            publicId = this.publicId,
            isChild = this.isChild,
            machineReadableLogin = this.machineReadableLogin,
            is2faEnabled = this.is2faEnabled,
            isSms2faEnabled = this.isSms2faEnabled,
            isRfc2faEnabled = this.isRfc2faEnabled,
            partitions = this.partitions,
            isPictureLoginForbidden = this.isPictureLoginForbidden,
            isXtokenTrusted = this.isXtokenTrusted,
            hasPlusCard = this.hasPlusCard,
            hasProCard = this.hasProCard,
            hasFamily = this.hasFamily,
            isDriveUser = this.isDriveUser,
            isTaxiCompanyBound = this.isTaxiCompanyBound
        )
    }

}
