/*
 * Writes each emitted call duration, formatted by toTimeString, into the status text of the
 * indication brick.
 */
package com.yandex.messaging.ui.calls

import durations.CallDuration
import kotlinx.coroutines.flow.FlowCollector

internal class CallDurationCollector(private val brick: CallIndicationBrick) :
    FlowCollector<CallDuration> {
    override suspend fun emit(value: CallDuration) {
        brick.callUi.statusView.text = value.toTimeString()
    }

}
