/*
 * Answers the page's request for the texts of the terms: the keys it names, with repeats dropped,
 * go to an EulaStringsBuilder, which fills a new JSON object that is returned as the command's
 * result.
 */
package com.yandex.passport.internal.sloth.performers

import com.yandex.passport.internal.sloth.SlothEulaSupport
import com.yandex.passport.sloth.command.CommandOutcome
import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.CommandResult
import com.yandex.passport.sloth.command.data.GetCustomEulaStringsData
import functional.Either
import org.json.JSONObject

/** Answers the page the texts of the terms that it asks for by name. */
internal class GetCustomEulaStringsCommandPerformer(val eulaSupport: SlothEulaSupport) : CommandPerformer<GetCustomEulaStringsData> {

    override suspend fun performCommand(data: GetCustomEulaStringsData): Either<CommandResult, CommandOutcome> {
        // toSet drops repeated keys, so each key is looked up once; the builder runs through also
        // on the new object.
        val json = JSONObject().also(EulaStringsBuilder(data.keys.toSet(), this))
        return Either.Left(object : CommandResult {
            override fun toJson() = json
        })
    }
}
