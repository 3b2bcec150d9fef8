/*
 * Handles the finish-with-url command by turning its parsed data into a finish-url result event
 * that keeps both the url and the extra value, then answering done.
 */
package com.yandex.passport.sloth.command.performers

import com.yandex.passport.sloth.EventSender
import com.yandex.passport.sloth.FinishUrlEvent
import com.yandex.passport.sloth.command.CommandOutcome
import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.CommandResult
import com.yandex.passport.sloth.command.DoneCommandResult
import com.yandex.passport.sloth.command.data.FinishWithUrlData
import functional.Either

internal class FinishWithUrlCommandPerformer(
    private val eventSender: EventSender,
) : CommandPerformer<FinishWithUrlData> {

    override suspend fun performCommand(data: FinishWithUrlData): Either<CommandResult, CommandOutcome> {
        // This uses sendResult, the same channel the close performer uses for its result.
        eventSender.sendResult(FinishUrlEvent(data.url, data.extra))
        return Either.Left(DoneCommandResult)
    }
}
