package com.yandex.passport.internal.ui.domik.identifier

import com.yandex.passport.internal.SocialConfiguration

/**
 * Callable only from a coroutine; calls listener once with thirdButtonConfiguration.
 */
internal suspend fun socialButtonsHolderOnClickListener3(listener: (SocialConfiguration) -> Unit) {
        listener(SocialButtonsHolder.thirdButtonConfiguration)
    }
