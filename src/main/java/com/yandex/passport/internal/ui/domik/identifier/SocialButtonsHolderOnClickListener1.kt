package com.yandex.passport.internal.ui.domik.identifier

import com.yandex.passport.internal.SocialConfiguration

/**
 * Callable only from a coroutine; calls listener once with firstButtonConfiguration.
 */
internal suspend fun socialButtonsHolderOnClickListener1(listener: (SocialConfiguration) -> Unit) {
        listener(SocialButtonsHolder.firstButtonConfiguration)
    }
