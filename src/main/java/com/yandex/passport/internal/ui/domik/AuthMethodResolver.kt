package com.yandex.passport.internal.ui.domik

import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.network.response.AuthMethod

/** The social network a track signs in with: the first that the backend offers for it. */
class AuthMethodResolver(private val authTrack: AuthTrack, @Suppress("unused") private val flagRepository: FlagRepository) {
    fun resolve(): AuthMethod? = authTrack.authMethods?.firstOrNull { it.isSocial }
}
