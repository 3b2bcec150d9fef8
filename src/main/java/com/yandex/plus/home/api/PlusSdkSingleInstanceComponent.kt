package com.yandex.plus.home.api

import com.yandex.plus.core.analytics.CommunicationFullScreenInfoBinding
import kotlinx.coroutines.CoroutineDispatcher

/** Process-wide state of the SDK's analytics session, shared by every analytics component. */
internal object PlusSdkSingleInstanceComponent {

    /** Whether some SDK component is alive now. */
    @Volatile
    var isSdkComponentActive: Boolean = false
        private set

    /** The first component's provider is kept; later components reuse it. */
    var fullScreenInfoProvider: (() -> CommunicationFullScreenInfoBinding?)? = null
        private set

    @Synchronized
    fun ensureSessionController(dispatcher: CoroutineDispatcher, provider: () -> CommunicationFullScreenInfoBinding?) {
        if (fullScreenInfoProvider != null) return
        fullScreenInfoProvider = provider
    }

    fun setSdkComponentActiveState(active: Boolean) {
        isSdkComponentActive = active
    }
}
