/*
 * Handles the deleted-account auth command. When the flow was opened for the deleted-account
 * variant, it sends an auth request carrying that variant's uid, then reports done.
 */
package com.yandex.passport.sloth.command.performers

import com.yandex.passport.sloth.EventSender
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.command.CommandOutcome
import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.CommandResult
import com.yandex.passport.sloth.command.DoneCommandResult
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import functional.Either

internal class DeletedAccountAuthCommandPerformer(
    private val eventSender: EventSender,
    private val params: SlothParams,
) : CommandPerformer<Unit> {

    override suspend fun performCommand(data: Unit): Either<CommandResult, CommandOutcome> {
        (params.variant as? SlothVariant.DeletedAccount)?.let {
            eventSender.sendRequest(SlothCommandRequest.DeletedAccountAuth(it.passportUid))
        }
        return Either.Left(DoneCommandResult)
    }
}
