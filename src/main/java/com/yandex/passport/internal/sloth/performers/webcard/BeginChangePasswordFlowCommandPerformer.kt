package com.yandex.passport.internal.sloth.performers.webcard

import com.yandex.passport.internal.sloth.toPassportUid
import com.yandex.passport.internal.usecase.ChangePasswordUseCase
import com.yandex.passport.sloth.command.CommandEvent
import com.yandex.passport.sloth.command.CommandOutcome
import com.yandex.passport.sloth.command.CommandPerformer2
import com.yandex.passport.sloth.command.CommandResult
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import outcome.Outcome

internal class BeginChangePasswordFlowCommandPerformer(
    private val webCardEventSender: WebCardEventSender,
    private val changePasswordUseCase: ChangePasswordUseCase,
) : CommandPerformer2<Unit> {
    override suspend fun performCommand(params: SlothParams, command: Unit): Outcome<CommandResult, CommandOutcome> {
        // Variants other than ChangePassword do nothing.
        when (val variant = params.data) {
            is SlothVariant.ChangePassword -> {
                val operationResult = changePasswordUseCase.execute(
                    ChangePasswordUseCase.Params(
                        uid = variant.uid.toPassportUid(),
                    )
                )

                // The use case result, whether success or failure, is forwarded unchanged to the
                // web card listener.
                webCardEventSender.sender.send(WebCardEvent.ChangePasswordResult(operationResult))
            }

            else -> Unit
        }
        // Success is returned for every variant. The change-password result reaches listeners only
        // through the event sender, not through this outcome.
        return Outcome.Success(CommandEvent)
    }
}
