/*
 * Wraps two backend requests for device-based sign-in: fetching a device code, and sending an
 * existing account's master token to a track. sendAuthToTrack looks up the account by uid, rejects
 * certain account types and builds the request params from the account. It reports a start event
 * before the request and a finish event after it, adding the error message on failure. A missing
 * account or a rejected type comes back as a failed Result rather than being thrown.
 */
package com.yandex.passport.internal.helper

import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.exception.PassportRuntimeUnknownException
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.entities.DeviceCode
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.requests.GetDeviceCodeRequest
import com.yandex.passport.internal.network.backend.requests.SendAuthToTrackRequest
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.report.AuthEvent
import com.yandex.passport.internal.report.MessageParameter
import com.yandex.passport.internal.report.TrackParameter
import com.yandex.passport.internal.report.UidParameter
import com.yandex.passport.internal.report.reporters.AuthReporter

internal class DeviceAuthorizationHelper(
    clientChooser: ClientChooser,
    private val accountsRetriever: AccountsRetriever,
    private val sendAuthToTrackRequest: SendAuthToTrackRequest,
    private val getDeviceCodeRequest: GetDeviceCodeRequest,
    private val reporter: AuthReporter
) {

    suspend fun getDeviceCode(environment: Environment, deviceName: String, clientBound: Boolean): Result<DeviceCode> {
        // Returns the request's Result as it is, with none of the reporting that sendAuthToTrack
        // does.
        return getDeviceCodeRequest(GetDeviceCodeRequest.Params(environment, deviceName, clientBound))
    }

    suspend fun sendAuthToTrack(uid: Uid, trackId: String, extra: String): Result<Unit> {
        reporter.report(AuthEvent.Started, TrackParameter(trackId, 3), UidParameter(uid))
        // A null from findAccount skips the let block and falls through to the elvis branch,
        // giving a PassportAccountNotFoundException failure.
        val result = accountsRetriever.retrieve().findAccount(uid)
            ?.let { rawAccount ->
                val account = rawAccount as ModernAccount
                val type = account.userInfo.accountType
                // Account types for which sending auth to a track is not supported
                val unsupportedAccountTypes = listOf(12, 10)
                if (unsupportedAccountTypes.contains(type)) {
                    // return@let leaves only the lambda, so this failure still reaches the finish
                    // reporting below.
                    return@let Result.failure(PassportRuntimeUnknownException(
                        "Unsupported account type: ${account.userInfo.accountType}"
                    ))
                }
                val params = SendAuthToTrackRequest.Params(
                    uid.environment,
                    account.masterToken,
                    trackId,
                    uid,
                    extra
                )
                sendAuthToTrackRequest(params)
            } ?: Result.failure(PassportAccountNotFoundException(uid))

        result.onSuccess { reporter.report(AuthEvent.Finished, TrackParameter(trackId, 3), UidParameter(uid)) }
        // Both branches report Finished, and on failure the exception message is added, as the
        // text "null" when the exception has no message.
        result.onFailure { e ->
            reporter.report(
                AuthEvent.Finished,
                TrackParameter(trackId, 3),
                UidParameter(uid),
                MessageParameter(e.message.toString())
            )
        }
        // map {} drops the request's payload, so callers see only success or failure.
        return result.map {}
    }
}
