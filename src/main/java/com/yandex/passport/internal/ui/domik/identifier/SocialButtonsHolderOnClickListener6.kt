package com.yandex.passport.internal.ui.domik.identifier

import com.yandex.passport.internal.SocialConfiguration

/**
 * Callable only from a coroutine; calls listener once with sixthButtonConfiguration.
 */
internal suspend fun socialButtonsHolderOnClickListener6(listener: (SocialConfiguration) -> Unit) {
        listener(SocialButtonsHolder.sixthButtonConfiguration)
    }
