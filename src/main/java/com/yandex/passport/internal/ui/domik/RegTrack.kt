package com.yandex.passport.internal.ui.domik

import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.properties.LoginProperties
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
) : BaseTrack(properties, uid, login, email, phoneNumber) {

    /** Where the sign-in turned to registering. */
    enum class RegOrigin { NEOPHONISH_RESTORE_PASSWORD }

    override val environment: Environment get() = properties.filter.primaryEnvironment

    override fun toAuthTrack() = AuthTrack.create(properties, null).copyWithLogin(login, false).withTrackId(trackId)
        .copy(uid = uid, suggestedEmail = email, phoneNumber = phoneNumber)

    companion object {
        fun create(authTrack: AuthTrack, regOrigin: RegOrigin) = RegTrack(
            authTrack.properties, authTrack.uid, authTrack.login, authTrack.suggestedEmail, authTrack.phoneNumber,
            authTrack.trackId, regOrigin,
        )
    }
}
