/*
 * Wraps a stream of formatted texts so that each text is emitted as a preview carrying the fixed
 * message's status and timestamp.
 */
package com.yandex.messaging.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RunLambdaMap(
    private val upstream: Flow<CharSequence>,
    private val message: CommunicationFullScreenInfoBinding.Info
) : Flow<GetLastMessagePreviewUseCase.Preview> {
    override suspend fun collect(collector: FlowCollector<GetLastMessagePreviewUseCase.Preview>) {
        upstream.collect(RunLambdaMapCollector(collector, message))
    }
}
