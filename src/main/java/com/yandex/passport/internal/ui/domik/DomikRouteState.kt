package com.yandex.passport.internal.ui.domik

/** Where a sign-in screen's model stands: the screen tells it the track it shows, and the model's work starts from that. */
class DomikRouteState {

    private val listeners = mutableListOf<(LiteTrack) -> Unit>()

    /** [listener] is told each track the screen shows. */
    fun onShown(listener: (LiteTrack) -> Unit) {
        listeners += listener
    }

    /** The screen shows [track]. */
    fun show(track: LiteTrack) = listeners.forEach { it(track) }
}
