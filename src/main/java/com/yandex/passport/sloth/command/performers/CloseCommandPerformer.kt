/*
 * Handles the close command by sending the close event as a result through the event sender and
 * answering done.
 */
package com.yandex.passport.sloth.command.performers

import com.yandex.passport.sloth.CloseEvent
import com.yandex.passport.sloth.EventSender
import com.yandex.passport.sloth.command.CommandOutcome
import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.CommandResult
import com.yandex.passport.sloth.command.DoneCommandResult
import functional.Either

internal class CloseCommandPerformer(
    private val eventSender: EventSender
) : CommandPerformer<Unit> {

    override suspend fun performCommand(data: Unit): Either<CommandResult, CommandOutcome> {
        // This goes out through sendResult rather than sendRequest, unlike the choose-account
        // performer.
        eventSender.sendResult(CloseEvent)
        return Either.Left(DoneCommandResult)
    }
}
