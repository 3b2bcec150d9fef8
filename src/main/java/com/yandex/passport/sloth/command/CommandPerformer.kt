package com.yandex.passport.sloth.command

import functional.Either
import org.json.JSONObject

/** Performs one kind of command: a result for the page, or an outcome when it could not. */
interface CommandPerformer<T> {
    suspend fun performCommand(data: T): Either<CommandResult, CommandOutcome>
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

/** Why a command gave no result. */
sealed class CommandOutcome(val error: String) {
    object Unavailable : CommandOutcome("unavailable")
    object Unsupported : CommandOutcome("unsupported")
    class Failed(message: String?) : CommandOutcome(message ?: "failed")
}
