/*
 * Publishes the active session's order builder to orderBuilderEvents, or null when the loaded
 * state is not an active session.
 */
package ru.yandex.mobile.gasstations.view.main

import ru.elranor.android.sdk.navigator.services.session.SessionState

suspend fun MainViewModel.loadOrderBuilder() {
    // Any thrown failure is discarded, so orderBuilderEvents keeps its previous value.
    runCatching {
        orderBuilderEvents.value = (loadSessionState() as? SessionState.ActiveSession)?.orderBuilder
    }
}
