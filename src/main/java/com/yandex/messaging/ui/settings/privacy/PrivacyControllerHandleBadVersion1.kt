package com.yandex.messaging.ui.settings.privacy

import com.yandex.messaging.internal.entities.PrivacyBucket

/**
 * Adapts a function-typed callback that hands each received bucket to the controller's
 * applyBucket.
 */
internal class PrivacyControllerHandleBadVersion1(private val privacyController: PrivacyController) : (PrivacyBucket) -> Unit {

    override fun invoke(p1: PrivacyBucket) {
        privacyController.applyBucket(p1)
    }
}
