package com.yandex.passport.internal.ui.domik

import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.response.AccountType
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.domik.common.BasePasswordCreationFragment
import kotlinx.parcelize.Parcelize

/** A registration in progress: what the sign-in knew when it turned to registering, and where it turned. */
@Parcelize
data class RegTrack(
    override val properties: LoginProperties,
    override val uid: String?,
    override val login: String?,
    override val email: String?,
    override val phoneNumber: String?,
    override val trackId: String?,
    val regOrigin: RegOrigin,
    val firstName: String? = null,
    val lastName: String? = null,
    /** The account the registration found for the phone and names, which is signed in instead. */
    val selectedUid: Long? = null,
    /** The kind of account the backend registers for the identifier. */
    val accountType: AccountType? = null,
    /** What the user chose about the mailing on the way. */
    val unsubscribeMailing: UnsubscribeMailingStatus = UnsubscribeMailingStatus.NOT_SHOWN,
) : BaseTrack(properties, uid, login, email, phoneNumber), BasePasswordCreationFragment.LoginSuggestionsProvider {

    /** Where the sign-in turned to registering. */
    enum class RegOrigin {
        REGISTRATION, NEOPHONISH_RESTORE_PASSWORD;

        /** No registration here starts from turbo auth (the app sets no turbo-auth parameters). */
        val isTurboAuth get() = false
    }

    /** No registration here starts from a social network's one-tap sign-in. */
    val isSocialOneTapAuth get() = false

    /** A registration by phone may leave the mailing, as its box says. */
    val isOptionalMailingSubscription get() = true

    /** The track a sign-in started from this registration goes on with. */
    val source: String? get() = trackId

    /** The backend offers no logins on the way here. */
    override fun getLoginSuggestions() = emptyList<String>()

    override fun getCurrentLogin() = login

    fun withUnsubscribeMailingStatus(status: UnsubscribeMailingStatus) = copy(unsubscribeMailing = status)

    override val environment: Environment get() = properties.filter.primaryEnvironment

    /** The backend registers a phonish account (the phone and nothing more) for the identifier. */
    fun isPhonishRegistration() = accountType == AccountType.PHONISH

    fun withTurboAuth(uid: String, login: String) = copy(uid = uid, login = login)

    override fun toAuthTrack() = AuthTrack.create(properties, null).copyWithLogin(login, false).withTrackId(trackId)
        .copy(uid = uid, suggestedEmail = email, phoneNumber = phoneNumber)

    companion object {
        fun create(authTrack: AuthTrack, regOrigin: RegOrigin) = RegTrack(
            authTrack.properties, authTrack.uid, authTrack.login, authTrack.suggestedEmail, authTrack.phoneNumber,
            authTrack.trackId, regOrigin, accountType = authTrack.accountType,
        )
    }
}
