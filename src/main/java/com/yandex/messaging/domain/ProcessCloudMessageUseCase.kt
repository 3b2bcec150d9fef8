/*
 * Processes an incoming cloud message on the handler dispatcher by waiting for the user component
 * and passing the message to that component's cloud message processor.
 */
package com.yandex.messaging.domain

import com.yandex.messaging.CloudMessage
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.authorized.awaitUserComponent
import usecase.SuspendUseCase
import coroutines.DispatcherProvider
import kotlinx.coroutines.withContext

class ProcessCloudMessageUseCase(
    private val userComponentHolder: UserComponentHolder,
    private val dispatchers: DispatcherProvider,
) : SuspendUseCase<CloudMessage, Unit> {

    override suspend fun execute(params: CloudMessage) {
        return withContext(dispatchers.handlerDispatcher) {
            // Suspends until a user component is available, so no message is processed before one
            // exists.
            userComponentHolder.awaitUserComponent()
                .cloudMessageProcessor()
                .process(params)
        }
    }
}
