package com.yandex.passport.internal.interaction

import com.yandex.passport.api.exception.PassportCredentialsNotFoundException
import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.LiteTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks the backend to mail a sign-in link for the track's login; the sign-in goes on as a lite
 * track once the link is opened. [successCallback] is told whether the account already exists.
 */
class SendMagicLinkInteraction(
    private val clientChooser: ClientChooser,
    private val contextUtils: ContextUtils,
    private val analyticsHelper: AnalyticsHelper,
    private val properties: PassportProperties,
    private val successCallback: (LiteTrack, Boolean) -> Unit,
    private val failureCallback: (AuthTrack, Throwable) -> Unit,
) : Interaction() {

    /** Mails the link for the login of a started track; one that may register a lite account keeps what that asks. */
    fun sendMagicLink(track: AuthTrack) = send(LiteTrack.fromAuthTrack(track).copy(dataNecessity = track.liteDataNecessity)) { failureCallback(track, it) }

    /** Mails the link for a track that already goes on as a lite one (the password screen offers a link). */
    fun sendMagicLink(track: LiteTrack) = send(track) { failureCallback(track.toAuthTrack(), it) }

    private fun send(track: LiteTrack, onFailure: (Throwable) -> Unit) {
        scope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    val credentials = properties.getClientCredentials(track.environment)
                        ?: throw PassportCredentialsNotFoundException(track.environment)
                    clientChooser.getBackendClient(track.environment).sendMagicLink(track.requireTrackId(), contextUtils.getLanguage(), analyticsHelper.getUuid(), credentials)
                }
            }.fold({ exists -> successCallback(track, exists) }, onFailure)
        }
    }
}
