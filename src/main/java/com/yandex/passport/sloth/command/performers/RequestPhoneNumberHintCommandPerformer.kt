/*
 * Lets the user pick a phone number from the system hint picker and returns it as the command
 * result. performCommand builds the picker intent and sends it with a callback as a start-intent
 * event. It then suspends on a deferred that only the callback completes, with either a
 * phoneNumber result or an empty JSON object.
 */
package com.yandex.passport.sloth.command.performers

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.dorvivex.darkside.service.LogLevel
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialsApi
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.yandex.passport.common.util.canRequestHint
import com.yandex.passport.sloth.EventSender
import com.yandex.passport.sloth.SlothEvent
import com.yandex.passport.sloth.command.CommandOutcome
import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.CommandResult
import com.yandex.passport.sloth.command.PhoneNumberHintResult
import functional.Either
import json.jsonResultOf
import logging.Logger

import kotlinx.coroutines.CompletableDeferred

import org.json.JSONObject

internal class RequestPhoneNumberHintCommandPerformer(
    private val context: Context,
    private val eventSender: EventSender
) : CommandPerformer<Unit> {

    override suspend fun performCommand(data: Unit): Either<CommandResult, CommandOutcome> {
        // Without hint support the command ends with the unavailable outcome, and no picker
        // starts.
        if (!context.canRequestHint()) return Either.Right(CommandOutcome.Unavailable)

        val promise = CompletableDeferred<CommandResult>()

        val hintRequest = HintRequest.Builder()
            .setPhoneNumberIdentifierSupported(true)
            .build()

        val credentialsApiClient = GoogleApiClient.Builder(context)
            .addApi(Auth.CREDENTIALS_API)
            .build()

        // A failure while getting the intent sender is kept in the Result instead of being thrown,
        // and that Result goes into the event as it is.
        val intent = runCatching {
            Auth.CredentialsApi.getHintPickerIntent(credentialsApiClient, hintRequest).intentSender
        }

        // Completes the promise with the picked phone number, or with an empty result.
        val callback: (Int, Intent?) -> Unit = { resultCode, data ->
            val phoneNumber: String = if (resultCode == RESULT_OK) {
                // A null from processCredentials, for example when there is no credential or its
                // id is empty, becomes an empty string.
                processCredentials(resultCode, data) ?: ""
            } else {
                ""
            }

            if (phoneNumber.isBlank()) {
                // A blank number, such as after a cancelled picker, yields an empty JSON object
                // instead of an error.
                promise.complete(PhoneNumberHintResult(JSONObject()))
            } else {
                promise.complete(jsonResultOf("phoneNumber" to phoneNumber))
            }
        }

        eventSender.sendEvent(SlothEvent.StartIntent(intent, callback))

        return Either.Left(promise.await())
    }

    /**
     * Returns the credential id only for an OK result that carries a credential with a non-empty
     * id, and null otherwise. A missing credential, an empty id and the no-hints code are each
     * logged at debug level when logging is enabled.
     */
    private fun processCredentials(resultCode: Int, data: Intent?): String? {
        if (resultCode == RESULT_OK && data != null) {
            val credential: Credential? = data.getParcelableExtra(Credential.EXTRA_KEY)
            if (credential == null) {
                if (Logger.isEnabled()) Logger.log(LogLevel.DEBUG, null, "Credential null")
            } else {
                val phoneNumberFromCredential = credential.id
                if (TextUtils.isEmpty(phoneNumberFromCredential)) {
                    if (Logger.isEnabled()) Logger.log(LogLevel.DEBUG, null, "Phone number from credential empty")
                } else {
                    return phoneNumberFromCredential
                }
            }
        } else if (resultCode == CredentialsApi.ACTIVITY_RESULT_NO_HINTS_AVAILABLE) {
            if (Logger.isEnabled()) Logger.log(LogLevel.DEBUG, null, "No hints available")
        }
        return null
    }
}
