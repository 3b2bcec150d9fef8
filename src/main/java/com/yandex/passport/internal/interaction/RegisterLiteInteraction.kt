package com.yandex.passport.internal.interaction

import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.LiteTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers the lite account of a track with the data it carries; the account is kept and told to [onSuccess], a
 * refusal or failure to [permanentErrorHandler].
 */
class RegisterLiteInteraction(
    private val domikLoginHelper: DomikLoginHelper,
    private val onSuccess: (LiteTrack, DomikResult) -> Unit,
    private val permanentErrorHandler: (LiteTrack, Exception) -> Unit,
) : Interaction() {

    fun start(track: LiteTrack) {
        scope.launch {
            try {
                onSuccess(track, withContext(Dispatchers.IO) { domikLoginHelper.registerLite(track) })
            } catch (e: Exception) {
                permanentErrorHandler(track, e)
            }
        }
    }
}
