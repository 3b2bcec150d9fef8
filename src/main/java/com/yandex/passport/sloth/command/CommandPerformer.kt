package com.yandex.passport.sloth.command

import com.yandex.passport.sloth.data.SlothParams
import functional.Either
import org.json.JSONObject

/** Performs one kind of command: a result for the page, or an outcome when it could not. */
interface CommandPerformer<T> {
    suspend fun performCommand(data: T): Either<CommandResult, CommandOutcome>
}

/** A performer that also needs the parameters of the web flow it serves. */
interface CommandPerformer2<T, R : CommandResult> {
    suspend fun performCommand(params: SlothParams, data: T): Either<CommandResult, CommandOutcome>
}

/** [this] as a performer of the web flow with [params]. */
fun <T> CommandPerformer2<T, *>.forParams(params: SlothParams) = object : CommandPerformer<T> {
    override suspend fun performCommand(data: T) = this@forParams.performCommand(params, data)
}

/** What the page gets back: the fields of the answer. */
interface CommandResult {
    fun toJson(): JSONObject
}

/** The command was done; the page gets only its status. */
object DoneCommandResult : CommandResult {
    override fun toJson(): JSONObject = JSONObject().put("status", "ok")
}

/** The phone number the user picked; [json] holds it. */
class PhoneNumberHintResult(private val json: JSONObject) : CommandResult {
    override fun toJson(): JSONObject = json
}

/** The code of the sign-in SMS. */
class SmsCodeResult(private val smsCode: String) : CommandResult {
    override fun toJson(): JSONObject = JSONObject().put("smsCode", smsCode)
}

/** Why a command gave no result. */
sealed class CommandOutcome(val error: String) {
    object Unavailable : CommandOutcome("unavailable")
    object Unsupported : CommandOutcome("unsupported")
    object NoSmsCode : CommandOutcome("no_sms_code")
    class Failed(message: String?) : CommandOutcome(message ?: "failed")
}
