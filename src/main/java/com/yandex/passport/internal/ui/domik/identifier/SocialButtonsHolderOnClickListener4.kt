package com.yandex.passport.internal.ui.domik.identifier

import com.yandex.passport.internal.SocialConfiguration

/**
 * Callable only from a coroutine; calls listener once with fourthButtonConfiguration.
 */
internal suspend fun socialButtonsHolderOnClickListener4(listener: (SocialConfiguration) -> Unit) {
        listener(SocialButtonsHolder.fourthButtonConfiguration)
    }
