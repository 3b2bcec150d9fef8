package com.yandex.passport.internal.ui.domik.identifier

import com.yandex.passport.internal.SocialConfiguration

/**
 * Callable only from a coroutine; calls listener once with fifthButtonConfiguration.
 */
internal suspend fun socialButtonsHolderOnClickListener5(listener: (SocialConfiguration) -> Unit) {
        listener(SocialButtonsHolder.fifthButtonConfiguration)
    }
