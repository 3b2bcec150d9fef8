package com.yandex.passport.internal.ui.domik

import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.network.response.AuthMethod

/** Answers which of the ways the backend offered for the track's identifier the screens may show. */
class AuthMethodsHelper(track: AuthTrack, @Suppress("UNUSED_PARAMETER") flagRepository: FlagRepository) {

    private val methods = track.authMethods.orEmpty()

    fun checkAuthIsAvailable(method: AuthMethod) = method in methods

    val availableAuthMethodCount: Int get() = methods.size

    fun findSocialAuthMethod(): AuthMethod? = methods.firstOrNull { it.isSocial }
}
