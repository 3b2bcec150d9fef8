package com.yandex.passport.internal.interaction

import com.yandex.passport.common.Clock
import com.yandex.passport.api.exception.PassportIOException
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.network.backend.requests.MagicLinkStatusRequest
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouteState
import com.yandex.passport.internal.ui.domik.LiteTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Once the screen shows a track whose sign-in link was mailed, asks the backend every [PULL_INTERVAL_MS] whether the link
 * was opened. Then an existing account is signed in ([onEmailConfirmedAndAuthDone]); a login that the start offered a
 * lite registration goes on to it, with the data the backend now asks for ([onEmailConfirmedAndRegRequired]). A refusal
 * of the backend ends the pulling ([permanentErrorHandler]); a lost connection only skips a turn.
 */
class PullLiteAccountInteraction(
    private val magicLinkStatusRequest: MagicLinkStatusRequest,
    private val domikLoginHelper: DomikLoginHelper,
    private val clock: Clock,
    routeState: DomikRouteState,
    private val onEmailConfirmedAndAuthDone: (LiteTrack, DomikResult) -> Unit,
    private val permanentErrorHandler: (LiteTrack, EventError) -> Unit,
    private val onEmailConfirmedAndRegRequired: (LiteTrack) -> Unit,
) : Interaction() {

    private val errorMapper = ErrorMapper()

    init {
        routeState.onShown(::pull)
    }

    /** The pulling under way: a track shown again (its link mailed again) replaces it. */
    private var pulling: Job? = null

    private fun pull(track: LiteTrack) {
        pulling?.cancel()
        pulling = scope.launch {
            while (true) {
                val nextTurn = clock.currentTimeMillis() + PULL_INTERVAL_MS
                val status = magicLinkStatusRequest.execute(MagicLinkStatusRequest.Params(track.environment, track.requireTrackId()))
                val failure = status.exceptionOrNull()
                if (failure != null && failure !is PassportIOException) return@launch permanentErrorHandler(track, errorMapper.map(failure))
                val response = status.getOrNull()
                if (response != null && response.magicLinkConfirmed) {
                    // A login the start offered a lite registration (its track carries what that asks) registers, even asked nothing.
                    if (track.dataNecessity != null) return@launch onEmailConfirmedAndRegRequired(track.copy(dataNecessity = response.liteDataNecessity))
                    val signedIn = withContext(Dispatchers.IO) { runCatching { domikLoginHelper.authorizeByMagicLink(track) } }
                    return@launch signedIn.fold({ onEmailConfirmedAndAuthDone(track, it) }) { permanentErrorHandler(track, errorMapper.map(it)) }
                }
                // Waits on the IO pool, so that the pulling keeps time while the main thread idles.
                withContext(Dispatchers.IO) { delay((nextTurn - clock.currentTimeMillis()).coerceAtLeast(0)) }
            }
        }
    }

    private companion object {
        const val PULL_INTERVAL_MS = 2_000L
    }
}
