/*
 * Builds one preview for each text received, pairing it with the status and timestamp of the
 * message given at construction; those fields are read again at each emit.
 */
package com.yandex.messaging.internal

import kotlinx.coroutines.flow.FlowCollector

internal class RunLambdaMapCollector(
    private val downstream: FlowCollector<GetLastMessagePreviewUseCase.Preview>,
    private val message: CommunicationFullScreenInfoBinding.Info,
) : FlowCollector<CharSequence> {
    override suspend fun emit(value: CharSequence) {
        downstream.emit(GetLastMessagePreviewUseCase.Preview(
            value,
            message.status,
            message.timestamp,
        ))
    }
}
