package com.yandex.passport.internal.account

import com.yandex.passport.api.KPassportStashCell
import com.yandex.passport.api.PassportAccount
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.StashAccessor
import com.yandex.passport.internal.entities.Uid
import org.json.JSONObject

/**
 * An account signed in on this device: its master token (the backend's "x_token"), what the
 * backend said about its user, the client tokens issued to applications and its stash.
 */
data class PassportAccountImpl(
    override val uid: Uid,
    val masterToken: String,
    override val login: String,
    override val primaryDisplayName: String,
    override val firstName: String?,
    override val lastName: String?,
    override val avatarUrl: String?,
    override val email: String?,
    override val phoneNumber: String?,
    val aliasType: Int,
    override val isYandexoid: Boolean,
    override val isBetaTester: Boolean,
    val stashValues: Map<String, String> = emptyMap(),
    val clientTokens: Map<String, String> = emptyMap(),
    /** Whether the user has a Plus subscription. */
    val hasPlus: Boolean = false,
) : PassportAccount {

    override val isAvatarEmpty: Boolean get() = avatarUrl.isNullOrEmpty()
    override val hasLogin: Boolean get() = login.isNotEmpty() && accountType != PassportAccountType.PHONISH
    override val accountType: PassportAccountType get() = PassportAccountType.from(aliasType, false)
    override val stash: StashAccessor = object : StashAccessor {
        override fun get(cell: KPassportStashCell) = stashValues[cell.value]
    }

    override fun toString() = "PassportAccountImpl(uid=$uid, login=$login, type=$accountType)"

    companion object {
        /**
         * Reads the backend's user info: "uid", "display_name", "primary_alias_type" and the
         * optional names, avatar, email and flags; a missing display name falls back to the login.
         */
        fun fromUserInfo(uid: Uid, masterToken: String, info: JSONObject): PassportAccountImpl {
            val login = info.optString("display_login", info.optString("login", ""))
            return PassportAccountImpl(
                uid = uid,
                masterToken = masterToken,
                login = login,
                primaryDisplayName = info.optString("display_name").ifEmpty { login },
                firstName = info.optStringOrNull("firstname"),
                lastName = info.optStringOrNull("lastname"),
                avatarUrl = info.optStringOrNull("avatar_url"),
                email = info.optStringOrNull("native_default_email"),
                phoneNumber = info.optStringOrNull("phone_number"),
                aliasType = info.optInt("primary_alias_type", 1),
                isYandexoid = info.optString("yandexoid_login").isNotEmpty(),
                isBetaTester = info.optBoolean("is_beta_tester"),
                hasPlus = info.optBoolean("has_plus"),
            )
        }

        private fun JSONObject.optStringOrNull(name: String): String? =
            if (isNull(name)) null else optString(name).takeIf { it.isNotEmpty() }
    }
}
