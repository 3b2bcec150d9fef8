package com.yandex.passport.api

import com.yandex.passport.internal.properties.AutoLoginProperties
import kotlinx.coroutines.flow.Flow

/** The SDK's screens for an activity or fragment; results come back through the observe flows. */
interface PassportUiApi {
    fun login(block: (PassportLoginProperties.Builder) -> Unit)
    fun logout(uid: PassportUid?)
    fun autoLogin(block: (AutoLoginProperties.Builder) -> Unit)

    /** Every result of the sign-in screens. */
    fun observeResult(): Flow<LoginOutcome>

    /** Every result of the logout screen. */
    fun observeBindResult(): Flow<SocialBindResult>

    /** Success once auto-login signed an account in. */
    fun observeAutoLogin(): Flow<Result<Unit>>
}
