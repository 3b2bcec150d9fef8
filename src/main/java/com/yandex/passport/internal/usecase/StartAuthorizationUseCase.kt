package com.yandex.passport.internal.usecase

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.network.response.AccountType
import com.yandex.passport.internal.network.response.AuthMethod
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.RegTrack
import kotlinx.coroutines.withContext

/**
 * The identifier's step: the backend opens a track for the login the user gave and tells the ways
 * it may sign in; the way taken goes to its callback in [StartAuthorizationParams], on the main
 * thread. A failure goes to [StartAuthorizationParams.error] and comes back as the result.
 */
class StartAuthorizationUseCase(
    private val loginController: LoginController,
    private val dispatchers: CoroutineDispatchers,
    private val errorMapper: ErrorMapper = ErrorMapper(),
) {

    class StartAuthorizationParams(
        val authTrack: AuthTrack,
        /** The track of an earlier try with the same login, which the backend goes on with. */
        val previewsTrackId: String?,
        val sendMagicLink: (AuthTrack) -> Unit,
        val sendSms: (AuthTrack) -> Unit,
        /** The track came with its password (a saved credential): it signs in at once. */
        val autoLogin: (AuthTrack) -> Unit,
        val password: (AuthTrack) -> Unit,
        val autoRegister: (RegTrack) -> Unit,
        val registerPhone: (AuthTrack) -> Unit,
        val registerLite: (AuthTrack) -> Unit,
        val autoRegisterOrSocial: (AuthTrack) -> Unit,
        val error: (AuthTrack, EventError) -> Unit,
    )

    suspend fun execute(params: StartAuthorizationParams): Result<AuthTrack> {
        val given = params.authTrack
        val result = withContext(dispatchers.io) {
            runCatching { loginController.startAuthorization(given.environment, given.login.orEmpty(), params.previewsTrackId) }
        }.map { start ->
            val phone = given.login?.takeIf { PHONE.matches(it) }
            given.copy(phoneNumber = phone, userEnteredPhone = phone).withTrackId(start.trackId).withAuthMethods(AuthMethod.fromBackend(start.authMethods)).copy(
                canRegister = start.canRegister,
                accountType = AccountType.values().find { it.name.equals(start.accountType, ignoreCase = true) },
                liteDataNecessity = start.liteDataNecessity,
            )
        }
        withContext(dispatchers.main) {
            result.fold({ track -> dispatch(params, track) }) { params.error(given, errorMapper.map(it)) }
        }
        return result
    }

    private companion object {
        /** An identifier that is a phone number, which a registration by phone takes. */
        val PHONE = Regex("\\+?[0-9][0-9 ()-]{6,}")
    }

    private fun dispatch(params: StartAuthorizationParams, track: AuthTrack) {
        val methods = track.authMethods.orEmpty()
        when {
            AuthMethod.PASSWORD in methods && track.password != null -> params.autoLogin(track)
            AuthMethod.PASSWORD in methods -> params.password(track)
            AuthMethod.MAGIC_LINK in methods -> params.sendMagicLink(track)
            AuthMethod.SMS_CODE in methods -> params.sendSms(track)
            methods.any { it.isSocial } -> params.autoRegisterOrSocial(track)
            track.canRegister && track.accountType == AccountType.LITE -> params.registerLite(track)
            track.canRegister && track.phoneNumber != null -> params.autoRegister(RegTrack.create(track, RegTrack.RegOrigin.REGISTRATION))
            else -> params.error(track, EventError(EventError.UNAVAILABLE))
        }
    }
}
