/*
 * Runs the change-password use case when the sloth variant is ChangePassword and sends its result
 * to the web card as an outcome event. Any other variant does nothing. In both cases the command
 * returns Left(DoneCommandResult), so it reports completion even when no event was sent.
 */
package com.yandex.passport.internal.sloth.performers.webcard

import com.yandex.passport.internal.sloth.SlothConverters
import com.yandex.passport.internal.usecase.ChangePasswordUseCase
import com.yandex.passport.sloth.command.CommandOutcome
import com.yandex.passport.sloth.command.CommandPerformer2
import com.yandex.passport.sloth.command.CommandResult
import com.yandex.passport.sloth.command.DoneCommandResult
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import functional.Either

internal class BeginChangePasswordFlowCommandPerformer(
    private val webCardEventSender: WebCardEventSender,
    private val changePasswordUseCase: ChangePasswordUseCase,
) : CommandPerformer2<Unit, DoneCommandResult> {
    override suspend fun performCommand(params: SlothParams, command: Unit): Either<CommandResult, CommandOutcome> {
        when (val variant = params.variant) {
            is SlothVariant.ChangePassword -> {
                val operationResult = changePasswordUseCase.execute(
                    ChangePasswordUseCase.Params(
                        uid = SlothConverters.toUid(variant.uid),
                    )
                )

                // The use case result is forwarded as it is, without being inspected here.
                webCardEventSender.send(WebCardEvent.Outcome(operationResult))
            }

            else -> Unit
        }
        return Either.Left(DoneCommandResult)
    }
}
