/*
 * Reads and saves username/password credentials through the Google Play services Credentials API
 * and turns its callback results into suspending calls. attachToFragment must run first: it builds
 * an auto-managed GoogleApiClient tied to the activity, keeps the activity as the result caller,
 * and drops the client on ON_DESTROY. requestCredentials and saveCredentials each make one API
 * call whose ResultCallback completes a CompletableDeferred of Either. Left is a final answer;
 * Right is a Status that needs the user, whose resolution IntentSender is launched through the
 * Activity Result API while the coroutine waits. Analytics are told of reads, saves and errors
 * along the way.
 */
package com.yandex.passport.internal.sloth.smartlock

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.IntentSenderRequest
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import callerutils.registerForResult
import com.dorvivex.darkside.service.LogLevel
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialRequestResult
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.yandex.passport.internal.analytics.AnalyticsTrackerEvent
import com.yandex.passport.internal.analytics.EventReporter
import delegates.ValueDelegate
import either.Either
import intentresult.IntentResult
import intentresult.StartIntentContract
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger

/**
 * State lives in two fields, apiClient and activityResultCaller, and both are set by
 * attachToFragment; the public calls only read them.
 */
internal class GoogleApiClientSmartLockInterface(
    private val analytics: EventReporter,
) : SmartLockInterface {

    /**
     * Both callbacks are empty, so connecting and reconnecting are left to enableAutoManage and
     * nothing here waits for onConnected.
     */
    private val connectionCallbacks = EmptyConnectionCallbacks()

    /**
     * Only the resolution paths read this, and each fails without launching anything when it is
     * null.
     */
    private var activityResultCaller by ValueDelegate<ActivityResultCaller>()

    /**
     * Null before attachToFragment, after a failed build, and after the attached activity is
     * destroyed; both public calls check it first.
     */
    private var apiClient: GoogleApiClient? = null

    override fun attachToFragment(activity: FragmentActivity) {
        // A second attach keeps the existing client, but the result caller and a new destroy
        // observer are still set up for the activity passed in.
        if (apiClient != null) {
            if (Logger.isEnabled()) Logger.log(LogLevel.DEBUG, null, "GoogleSmartLockInterface is already started")
        } else {
            val credentialsOptions = CredentialsOptions.Builder().run {
                forceEnableSaveDialog()
                build()
            }

            // A build failure only goes to analytics; apiClient stays null, so later reads fail
            // with "apiClient is missing" and saves return false.
            try {
                apiClient =
                    GoogleApiClient.Builder(activity).run {
                        addConnectionCallbacks(connectionCallbacks)
                        // enableAutoManage ties connect and disconnect to the activity's
                        // lifecycle; connection failures go to a listener that is given this
                        // instance.
                        enableAutoManage(activity, ConnectionFailedListener(this@GoogleApiClientSmartLockInterface))
                        addApi(Auth.CREDENTIALS_API, credentialsOptions)
                        build()
                    }
            } catch (exception: Exception) {
                analytics.analyticsTracker.trackError(AnalyticsTrackerEvent.EXCEPTION, exception)
            }
        }

        activityResultCaller = activity

        activity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Auto-management is stopped and the client disconnected before the field is
                // cleared, so any call after this needs a new attachToFragment.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    apiClient?.stopAutoManage(activity)
                    apiClient?.disconnect()
                    apiClient = null
                }
            }
        })
    }

    override suspend fun requestCredentials(): Result<Credentials> {
        // Copied into a local so the null check and the call below see the same client even if the
        // destroy observer clears the field meanwhile.
        val apiClient = apiClient
        if (apiClient == null) {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.ERROR, null, "Error request account from smartlock: apiClient is missing")
            }
            return Result.failure(IllegalStateException("apiClient is missing"))
        }
        val result = requestCredential(apiClient)
        return result
    }

    /**
     * Unlike a read, a missing client is not an exception here: it is reported as "apiClient is
     * null" and the save counts as not done.
     */
    override suspend fun saveCredentials(credentials: Credentials): Boolean {
        val apiClient = apiClient
        if (apiClient == null) {
            analytics.reportError("apiClient is null")
            return false
        }
        return saveCredential(apiClient, credentials)
    }

    /**
     * Used for failures decided in this class (no resolution, no sender or caller, cancelled
     * screen, absent or refused credential); other paths return the caught exception itself.
     */
    private fun <T : Any> smartLockFailure(description: String): Result<T> {
        return Result.failure<T>(SmartLockRequestException(description))
    }

    private suspend fun requestCredential(apiClient: GoogleApiClient): Result<Credentials> {
        analytics.analyticsTracker.trackEvent(AnalyticsTrackerEvent.Auth.SmartLock.REQUEST, ArrayMap())
        // Password login support is switched on so that stored username/password pairs can be
        // returned.
        val credentialRequest = CredentialRequest.Builder().run {
            setPasswordLoginSupported(true)
            build()
        }

        // Completed once by CredentialRequestResultCallback: Left holds the finished result, Right
        // a status whose resolution screen still has to be shown.
        val deferred = CompletableDeferred<Either<Result<Credentials>, Status>>()
        try {
            // An IllegalStateException raised while issuing the request is returned at once as the
            // failure, and the deferred is never awaited.
            val result = Auth.CredentialsApi.request(apiClient, credentialRequest)
            result.setResultCallback(CredentialRequestResultCallback(continuation = deferred))
        } catch (exception: IllegalStateException) {
            if (Logger.isEnabled()) {
                Logger.log(
                    LogLevel.ERROR,
                    null,
                    "Error request account from smartlock: ${exception.localizedMessage}",
                    exception
                )
            }
            return Result.failure(exception)
        }

        // Suspends until the callback completes the deferred; only a Right leads on to the account
        // picker through startIntentForRequest.
        return when (val result = deferred.await()) {
            is Either.Left<Result<Credentials>, Status> -> result.value
            is Either.Right<Result<Credentials>, Status> -> startIntentForRequest(result.value)
        }
    }

    /**
     * @return Whether credential has been saved
     */
    private suspend fun saveCredential(
        apiClient: GoogleApiClient,
        credentials: Credentials,
    ): Boolean {
        // The username becomes the credential id; the profile picture is added only when one is
        // given.
        val credential = Credential
            .Builder(credentials.username)
            .run {
                setPassword(credentials.password)
                credentials.profilePictureUri?.let { setProfilePictureUri(it) }
                build()
            }

        // Left(true) or Left(false) is the final answer; Right carries a status that needs the
        // user's confirmation screen.
        val deferred = CompletableDeferred<Either<Boolean, Status>>()
        try {
            // As with reading, an IllegalStateException here is logged and reported, and the save
            // counts as failed without waiting.
            val result = Auth.CredentialsApi.save(apiClient, credential)
            result.setResultCallback(SaveResultCallback(continuation = deferred))
        } catch (exception: IllegalStateException) {
            if (Logger.isEnabled()) Logger.log(LogLevel.ERROR, null, "Error saving account to smart lock", exception)
            val message = "IllegalStateException: ${exception.message}"
            analytics.reportError(message)
            return false
        }

        return when (val result = deferred.await()) {
            is Either.Left<Boolean, Status> -> result.value
            is Either.Right<Boolean, Status> -> startIntentForSaving(result.value)
        }
    }

    /**
     * Each missing precondition (resolution, intent sender, result caller) ends in a
     * SmartLockRequestException failure before anything is launched.
     */
    private suspend fun startIntentForRequest(status: Status): Result<Credentials> {
        if (!status.hasResolution()) return smartLockFailure("Status has no resolution")

        val intentSender = status.resolution?.intentSender
        if (intentSender == null) {
            if (Logger.isEnabled()) Logger.log(LogLevel.ERROR, null, "intentSender is missing")
            return smartLockFailure("intentSender is missing")
        }

        val caller = activityResultCaller
        if (caller == null) {
            if (Logger.isEnabled()) Logger.log(LogLevel.ERROR, null, "activityResultCaller is missing")
            return smartLockFailure("activityResultCaller is missing")
        }

        val result = try {
            // The action and extra names are those used by the Activity Result library's
            // StartIntentSenderForResult contract, so the sender is wrapped as that contract
            // expects.
            val intent = Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                .putExtra(
                    "androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST",
                    IntentSenderRequest.Builder(intentSender).build()
                )

            // The callback resumes only while the coroutine is active, so a result that arrives
            // after cancellation is dropped; cancelling also unregisters the launcher.
            suspendCancellableCoroutine<IntentResult> { continuation ->
                val launcher = registerForResult(caller, StartIntentContract(intent)) {
                    if (continuation.isActive) {
                        continuation.resumeWith(Result.success(it))
                    }
                }
                launcher.launch(Unit)
                continuation.invokeOnCancellation {
                    launcher.unregister()
                }
            }
        } catch (exception: Exception) {
            if (Logger.isEnabled()) Logger.log(LogLevel.ERROR, null, "Error saving account to smart lock", exception)
            analytics.reportError("Sending IntentSender failed", exception)
            return Result.failure<Credentials>(exception)
        }

        // Any code other than RESULT_OK, or a missing data intent, is treated as the user
        // cancelling.
        val resultCode = result.code.value
        val data = result.data
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.ERROR, null, "Error reading account from smart lock: user cancelled")
            }
            return smartLockFailure("Error reading account from smart lock: user cancelled")
        }

        // The chosen credential comes back as a Parcelable extra of the result intent; without it
        // the read fails.
        val credential = data.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
        if (credential == null) {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.ERROR, null, "Error reading account from smart lock: credentials null")
            }
            return smartLockFailure("Error reading account from smart lock: credentials null")
        }

        analytics.onCredentialRead()

        // isLastSaved is true only on this path, where the user picked the credential on the
        // resolution screen; a direct callback result sets it to false.
        return Result.success(
            Credentials(
                credential.id,
                credential.password,
                isLastSaved = true,
                credential.profilePictureUri
            )
        )
    }

    /**
     * Mirrors startIntentForRequest, but every failure becomes false instead of a Result, so
     * callers only learn whether the save happened.
     */
    private suspend fun startIntentForSaving(status: Status): Boolean {
        if (!status.hasResolution()) return false

        val intentSender = status.resolution?.intentSender
        if (intentSender == null) {
            if (Logger.isEnabled()) Logger.log(LogLevel.ERROR, null, "intentSender is missing")
            return false
        }

        val caller = activityResultCaller
        if (caller == null) {
            if (Logger.isEnabled()) Logger.log(LogLevel.ERROR, null, "activityResultCaller is missing")
            return false
        }

        val result = try {
            val intent = Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                .putExtra(
                    "androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST",
                    IntentSenderRequest.Builder(intentSender).build()
                )

            suspendCancellableCoroutine<IntentResult> { continuation ->
                val launcher = registerForResult(caller, StartIntentContract(intent)) {
                    if (continuation.isActive) {
                        continuation.resumeWith(Result.success(it))
                    }
                }
                launcher.launch(Unit)
                continuation.invokeOnCancellation {
                    launcher.unregister()
                }
            }
        } catch (exception: Exception) {
            if (Logger.isEnabled()) Logger.log(LogLevel.ERROR, null, "Error saving account to smart lock", exception)
            analytics.reportError("Sending IntentSender failed", exception)
            return false
        }

        val resultCode = result.code.value
        // Only RESULT_OK counts as saved and is reported to analytics; any other code is reported
        // as "user cancelled" and gives false.
        if (resultCode == Activity.RESULT_OK) {
            analytics.onCredentialSaved()
            return true
        } else {
            if (Logger.isEnabled()) {
                Logger.log(LogLevel.ERROR, null, "Error saving account to smart lock: user canceled")
            }
            analytics.reportError("user cancelled")
        }
        return false
    }

    /**
     * Passed to the client builder only so that it has connection callbacks; neither method reacts
     * to anything.
     */
    private class EmptyConnectionCallbacks : GoogleApiClient.ConnectionCallbacks {
        override fun onConnected(bundle: Bundle?) {
        }

        override fun onConnectionSuspended(cause: Int) {
        }
    }

    /**
     * Inner so it can reach analytics; it completes the deferred exactly once for each save
     * result.
     */
    private inner class SaveResultCallback(
        /**
         * Completes with Left(true) if credential has been saved, Right(status) if a resolution is needed
         */
        private val continuation: CompletableDeferred<Either<Boolean, Status>>,
    ) : ResultCallback<Status> {
        override fun onResult(status: Status) {
            when {
                // Checked in order: success first, then a resolution, else failure. A status that
                // is not successful but has a resolution becomes Right, which saveCredential hands
                // to startIntentForSaving.
                status.isSuccess -> {
                    analytics.onCredentialSaved()
                    continuation.complete(Either.Left(true))
                }
                status.hasResolution() -> {
                    try {
                        continuation.complete(Either.Right(status))
                    } catch (exception: IntentSender.SendIntentException) {
                        if (Logger.isEnabled()) {
                            Logger.log(LogLevel.ERROR, null, "Error saving account to smart lock", exception)
                        }
                        analytics.reportError("IntentSender.SendIntentException", exception)
                        continuation.complete(Either.Left(false))
                    }
                }
                else -> {
                    if (Logger.isEnabled()) {
                        Logger.log(LogLevel.ERROR, null, "Error saving account to start lock: has no resolution")
                    }
                    analytics.reportError("has no resolution")
                    continuation.complete(Either.Left(false))
                }
            }
        }
    }

    /**
     * Turns a request result into Left with a finished Result, or Right when the API asks for the
     * user to resolve.
     */
    private inner class CredentialRequestResultCallback(
        private val continuation: CompletableDeferred<Either<Result<Credentials>, Status>>,
    ) : ResultCallback<CredentialRequestResult> {
        override fun onResult(credentialRequestResult: CredentialRequestResult) {
            val status = credentialRequestResult.status
            // A successful status can still come without a credential; that case ends as a
            // "credentials are missing" failure rather than a success.
            if (status.isSuccess) {
                val credential = credentialRequestResult.credential
                if (credential == null) {
                    if (Logger.isEnabled()) {
                        Logger.log(LogLevel.ERROR, null, "Error reading account from smart lock: credentials null")
                    }
                    continuation.complete(Either.Left(smartLockFailure<Credentials>("credentials are missing")))
                    return
                }

                analytics.onCredentialRead()
                continuation.complete(Either.Left(Result.success(
                    Credentials(
                        credential.id,
                        credential.password,
                        isLastSaved = false,
                        credential.profilePictureUri
                    )
                )))
            } else {
                // Only RESOLUTION_REQUIRED leads to the picker screen; any other code fails with
                // its name as the message, so SIGN_IN_REQUIRED gives a failure reading
                // "SIGN_IN_REQUIRED".
                if (status.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        continuation.complete(Either.Right(status))
                    } catch (exception: IntentSender.SendIntentException) {
                        if (Logger.isEnabled()) {
                            Logger.log(LogLevel.ERROR, null, "Error reading account from smart lock", exception)
                        }
                        continuation.complete(Either.Left(Result.failure(exception)))
                    }
                } else {
                    if (Logger.isEnabled()) {
                        Logger.log(
                            LogLevel.ERROR,
                            null,
                            "Error reading account from smart lock: hasn't google account"
                        )
                    }
                    val reason = CommonStatusCodes.getStatusCodeString(status.statusCode)

                    continuation.complete(Either.Left(smartLockFailure<Credentials>(reason)))
                }
            }
        }
    }

}
