/*
 * Handles the choose-account command by sending a fixed choose-account request through the event
 * sender and then reporting the command as done.
 */
package com.yandex.passport.sloth.command.performers

import com.yandex.passport.sloth.EventSender
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.command.CommandOutcome
import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.CommandResult
import com.yandex.passport.sloth.command.DoneCommandResult
import functional.Either

internal class ChooseAccountCommandPerformer(
    private val eventSender: EventSender
) : CommandPerformer<Unit> {

    override suspend fun performCommand(data: Unit): Either<CommandResult, CommandOutcome> {
        // The request carries no payload, so the Unit argument goes unused.
        eventSender.sendRequest(SlothCommandRequest.ChooseAccount)
        return Either.Left(DoneCommandResult)
    }
}
