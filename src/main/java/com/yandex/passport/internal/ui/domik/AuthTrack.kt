package com.yandex.passport.internal.ui.domik

import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.network.response.AccountType
import com.yandex.passport.internal.network.response.AuthMethod
import com.yandex.passport.internal.network.response.LiteDataNecessity
import com.yandex.passport.internal.properties.LoginProperties
import kotlinx.parcelize.Parcelize

/**
 * A sign-in in progress: the identifier the user gave, the backend's track for it and the ways
 * it may sign in. The password is only in the copy handed to the password check.
 */
@Parcelize
data class AuthTrack(
    override val properties: LoginProperties,
    override val uid: String?,
    override val login: String?,
    val isLoginEdited: Boolean,
    val suggestedEmail: String?,
    val password: String?,
    override val trackId: String?,
    val accountType: AccountType?,
    val authMethods: List<AuthMethod>?,
    val extra: String?,
    val analyticsFrom: AnalyticsFromValue,
    override val phoneNumber: String?,
    val canRegister: Boolean,
    val masterAccount: MasterAccount?,
    val avatarUrl: String?,
    val headerPayload: String?,
    val userEnteredPhone: String?,
    val unsubscribeMailing: UnsubscribeMailingStatus,
    val isNativeToBrowserChecked: Boolean,
    /** What a lite registration of the login asks for, when the backend offers one. */
    val liteDataNecessity: LiteDataNecessity? = null,
    /** The name of the account the sign-in is for, where it was chosen among others. */
    val displayName: String? = null,
) : BaseTrack(properties, uid, login, suggestedEmail, phoneNumber) {

    override val environment: Environment get() = properties.filter.primaryEnvironment

    /** The login as the user typed it, when they typed one. */
    val userEnteredLogin: String? get() = login.takeIf { isLoginEdited }

    override fun toAuthTrack() = this

    /** The name the screens title the sign-in with, in the screens' [language]: the stored account's login, else the identifier. */
    @Suppress("UNUSED_PARAMETER")
    fun getDisplayLogin(language: String): String = masterAccount?.displayLogin ?: login ?: phoneNumber.orEmpty()

    fun withTrackId(trackId: String?) = copy(trackId = trackId)

    fun withAuthMethods(authMethods: List<AuthMethod>) = copy(authMethods = authMethods)

    fun withPassword(password: String?) = copy(password = password)

    fun withNativeToBrowserChecked(checked: Boolean) = copy(isNativeToBrowserChecked = checked)

    fun copyWithLogin(login: String?, isLoginEdited: Boolean) = copy(login = login, isLoginEdited = isLoginEdited)

    fun withLogin(login: String?, isLoginEdited: Boolean) = copyWithLogin(login, isLoginEdited)

    fun withDisplayName(displayName: String?) = copy(displayName = displayName)

    fun withPhoneNumber(phoneNumber: String?) = copy(phoneNumber = phoneNumber)

    /** The sign-in keeps no relogin flag of its own. */
    fun withRelogin(@Suppress("UNUSED_PARAMETER") isRelogin: Boolean) = this

    companion object {
        fun create(properties: LoginProperties, masterAccount: MasterAccount?) = AuthTrack(
            properties, masterAccount?.uid?.value?.toString(), masterAccount?.login, false, null, null, null, null, null, null,
            AnalyticsFromValue.IDENTIFIER, null, false, masterAccount, masterAccount?.avatarUrl, null, null,
            UnsubscribeMailingStatus.NOT_SHOWN, false,
        )
    }
}
