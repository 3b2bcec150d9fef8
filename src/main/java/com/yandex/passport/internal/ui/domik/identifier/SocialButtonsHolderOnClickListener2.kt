package com.yandex.passport.internal.ui.domik.identifier

import com.yandex.passport.internal.SocialConfiguration

/**
 * Callable only from a coroutine; calls listener once with secondButtonConfiguration.
 */
internal suspend fun socialButtonsHolderOnClickListener2(listener: (SocialConfiguration) -> Unit) {
        listener(SocialButtonsHolder.secondButtonConfiguration)
    }
