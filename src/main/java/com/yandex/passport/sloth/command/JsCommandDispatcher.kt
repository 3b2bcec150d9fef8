/*
 * Routes bridge messages from a sign-in web page to command performers and builds the JSON answer
 * for each. The handle method decodes the envelope, maps its message name to a SlothMethod and
 * looks up that method's performer in the map. The parser turns the envelope into typed data for
 * the performer, and answer converts the performer's Either into a JSON object that always carries
 * the requestId. The create method builds the default map; the GetSms performer needs the flow's
 * params, so it is adapted with forParams.
 */
package com.yandex.passport.sloth.command

import com.yandex.passport.common.coroutine.CoroutineScopes
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.sloth.SlothEulaSupport
import com.yandex.passport.internal.sloth.performers.GetCustomEulaStringsCommandPerformer
import com.yandex.passport.internal.sloth.performers.GetSmsCommandPerformer
import com.yandex.passport.internal.smsretriever.SmsRetrieverHelper2
import android.content.Context
import com.yandex.passport.sloth.EventSender
import com.yandex.passport.sloth.MetricaReporter
import com.yandex.passport.sloth.RegistrationTypeProvider
import com.yandex.passport.sloth.command.performers.ChooseAccountCommandPerformer
import com.yandex.passport.sloth.command.performers.CloseCommandPerformer
import com.yandex.passport.sloth.command.performers.DeletedAccountAuthCommandPerformer
import com.yandex.passport.sloth.command.performers.FinishWithUrlCommandPerformer
import com.yandex.passport.sloth.command.performers.ReadyCommandPerformer
import com.yandex.passport.sloth.command.performers.RequestPhoneNumberHintCommandPerformer
import com.yandex.passport.sloth.data.SlothParams
import functional.Either
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * The bridge between a sign-in web page and the host: takes each message the page posts, parses
 * it into a command, has its performer do it, and answers with the JSON the page gets back under
 * the same requestId.
 */
internal class JsCommandDispatcher(
    private val performers: Map<SlothMethod, CommandPerformer<*>>,
    private val parser: JsCommandParser = JsCommandParser(),
) {
    /**
     * Lenient decoding: envelope keys that JsRequest does not declare are ignored instead of
     * failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The map holds CommandPerformer<*>, so the cast is unchecked; it relies on the parser
     * producing the data type that this method's performer expects.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun handle(message: String): JSONObject {
        // An envelope that cannot be decoded throws out of handle, because this call is outside
        // the try below.
        val request = json.decodeFromString(JsCommandParser.JsRequest.serializer(), message)
        // An unknown message name gives null here, and so does a known method with no performer in
        // the map; both answer {"error":"unsupported"} with the requestId.
        val method = SlothMethod.from(request.message)
        val performer = method?.let { performers[it] } as CommandPerformer<Any?>?
            ?: return answer(request.requestId, Either.Right(CommandOutcome.Unsupported))
        val result = try {
            // Only an IllegalArgumentException from parse or the performer is caught; one with a
            // null message becomes the error "failed".
            performer.performCommand(parser.parse(method, request).data)
        } catch (e: IllegalArgumentException) {
            // Missing or malformed data: the page gets the reason.
            Either.Right(CommandOutcome.Failed(e.message))
        }
        return answer(request.requestId, result)
    }

    /**
     * The requestId is put last, so it replaces any requestId key in the result's JSON; for
     * example, DoneCommandResult with id "7" gives {"status":"ok","requestId":"7"}.
     */
    private fun answer(requestId: String, result: Either<CommandResult, CommandOutcome>): JSONObject = when (result) {
        is Either.Left -> result.value.toJson()
        is Either.Right -> JSONObject().put("error", result.value.error)
    }.put("requestId", requestId)

    /**
     * Because the defaults are combined as "+ extra", a flow's extra entry replaces a default
     * performer for the same method.
     */
    companion object {
        /** The performers of the commands every web flow has, and the flow's [extra] ones. */
        fun create(
            context: Context,
            params: SlothParams,
            eventSender: EventSender,
            reporter: MetricaReporter,
            registrationTypeProvider: RegistrationTypeProvider,
            extra: Map<SlothMethod, CommandPerformer<*>> = emptyMap(),
        ) = JsCommandDispatcher(
            mapOf(
                SlothMethod.Ready to ReadyCommandPerformer(params, eventSender, reporter, registrationTypeProvider),
                SlothMethod.Close to CloseCommandPerformer(eventSender),
                SlothMethod.ChooseAccount to ChooseAccountCommandPerformer(eventSender),
                SlothMethod.DeletedAccountAuth to DeletedAccountAuthCommandPerformer(eventSender, params),
                SlothMethod.FinishWithUrl to FinishWithUrlCommandPerformer(eventSender),
                SlothMethod.RequestPhoneNumberHint to RequestPhoneNumberHintCommandPerformer(context, eventSender),
                SlothMethod.GetCustomEulaStrings to GetCustomEulaStringsCommandPerformer(SlothEulaSupport(context)),
                SlothMethod.GetSms to GetSmsCommandPerformer(
                    context, SmsRetrieverHelper2(context.applicationContext), DomikStatefulReporter(), CoroutineScopes(),
                ).forParams(params),
            ) + extra
        )
    }
}
