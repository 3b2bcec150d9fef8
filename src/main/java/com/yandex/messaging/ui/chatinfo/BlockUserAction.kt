/*
 * Blocks the controller's user and then leaves the contact screen, choosing where to go by the
 * source the screen was opened from.
 */
package com.yandex.messaging.ui.chatinfo

import com.yandex.messaging.metrica.MetricaEvent
import logging.ErrorLogger
import screens.ScreenArguments

class BlockUserAction(private val brick: ContactInfoFragmentBrick) : () -> Unit {
    override fun invoke() {
        val controller = brick.controller
        ErrorLogger.assertNotNull(null, controller.userId)
        val userId = controller.userId
        // A null userId skips both blocking and navigation.
        if (userId != null) {
            controller.userBlocker.block(userId)
            // Sources Chat and ChatInfo lead to the Timeline screen, and any other source calls
            // router.close() instead.
            when (controller.arguments.source) {
                MetricaEvent.Chat, MetricaEvent.ChatInfo ->
                    controller.router.openScreen(ScreenArguments(MetricaEvent.Timeline))
                else -> controller.router.close()
            }
        }
    }
}
