/*
 * Handles the ready command by turning the incoming status string into a boolean and announcing
 * readiness through the event sender. On success it also reports the variant's mode and the chosen
 * registration type to the metrica reporter, and only the register variant asks the provider for
 * that type.
 */
package com.yandex.passport.sloth.command.performers

import com.yandex.passport.sloth.EventSender
import com.yandex.passport.sloth.MetricaReporter
import com.yandex.passport.sloth.RegistrationTypeProvider
import com.yandex.passport.sloth.SlothEvent
import com.yandex.passport.sloth.SlothMetricaEvent
import com.yandex.passport.sloth.command.CommandOutcome
import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.CommandResult
import com.yandex.passport.sloth.command.DoneCommandResult
import com.yandex.passport.sloth.command.data.ReadyCommandData
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothRegistrationType
import com.yandex.passport.sloth.data.SlothVariant
import functional.Either

internal class ReadyCommandPerformer(
    private val params: SlothParams,
    private val eventSender: EventSender,
    private val reporter: MetricaReporter,
    private val registrationTypeProvider: RegistrationTypeProvider,
) : CommandPerformer<ReadyCommandData> {

    override suspend fun performCommand(data: ReadyCommandData): Either<CommandResult, CommandOutcome> {
        // Only the exact string ok counts as success, so any other casing or an empty string
        // becomes false.
        val status = data.status == "ok"
        // The ready event is sent for both outcomes, and it always goes out before any metric.
        eventSender.sendEvent(SlothEvent.Ready(status))

        // The when is used as an expression with no else, so it must cover every variant, and a
        // new variant needs a branch here before this compiles.
        if (status) {
            // Only registration asks the provider for a type; every other variant reports none.
            when (val variant = params.variant) {
                is SlothVariant.Login,
                is SlothVariant.Relogin,
                is SlothVariant.Restore,
                is SlothVariant.Social,
                is SlothVariant.Phonish,
                is SlothVariant.Ext,
                is SlothVariant.Unknown,
                is SlothVariant.Account,
                is SlothVariant.UserMenu,
                is SlothVariant.ChangePassword -> SlothRegistrationType.Nothing
                is SlothVariant.Register -> registrationTypeProvider.provide(variant.registrationType())
            }.also { registrationType ->
                reporter.report(SlothMetricaEvent.VariantSelected(params.variant.mode, registrationType))
            }
        }
        // Either status finishes with done, so a failed status never reaches the caller as an error.
        return Either.Left(DoneCommandResult)
    }
}
