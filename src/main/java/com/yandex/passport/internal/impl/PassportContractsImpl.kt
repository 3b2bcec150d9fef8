/*
 * Supplies an ActivityResultContract for each kind of request the host can launch. Each contract
 * builds its launch Intent through the shared PassportIntentFactory and turns the returned result
 * code and optional intent into a typed value. Most contracts are private nested classes that hold
 * only the factory. The smart lock contract is an anonymous object, and the passport-uid contract
 * receives its parsing lambda from outside. Each accessor returns a new contract instance, and no
 * state is shared between them except the factory.
 */
package com.yandex.passport.internal.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.yandex.passport.api.AccountSelectRequest
import com.yandex.passport.api.AuthorizedComponent
import com.yandex.passport.api.BindRequest
import com.yandex.passport.api.BooleanRequest
import com.yandex.passport.api.CameraListener2
import com.yandex.passport.api.LoginResult
import com.yandex.passport.api.OpenAccountRequest
import com.yandex.passport.api.OpenAccountResult
import com.yandex.passport.api.PassportIntentFactory
import com.yandex.passport.api.PassportResult
import com.yandex.passport.api.PassportUid
import com.yandex.passport.api.Resolver
import com.yandex.passport.api.ResultStatus
import com.yandex.passport.api.SessionRequest
import com.yandex.passport.api.SmartLockRequest
import com.yandex.passport.api.StatusRequest
import com.yandex.passport.api.TurboAppAuthRequest
import com.yandex.passport.api.TurboAppAuthResultParser
import com.yandex.passport.api.exception.PassportActionForbiddenException
import com.yandex.passport.api.exception.PassportTurboAppAuthException
import turboapp.TurboAppAuthResult

internal class PassportContractsImpl(
    private val intentFactory: PassportIntentFactory
) : AuthorizedComponent {

    /**
     * The result is a Result, so a failed or refused authorization reaches the caller as a failure
     * value instead of an exception thrown from parseResult.
     */
    override fun turboAppAuthContract(): ActivityResultContract<TurboAppAuthRequest, Result<TurboAppAuthResult>> =
        TurboAppAuthContract(intentFactory, this)

    /**
     * On RESULT_OK the parser runs inside runCatching. A result intent without a
     * PassportUid under "passport-uid" therefore gives a failure instead of making parseResult
     * throw.
     */
    override fun passportUidContract(): ActivityResultContract<PassportUid, Result<PassportUid>> =
        ParsedResultContract({ intent ->
            return@ParsedResultContract intent.extras?.get("passport-uid") as? PassportUid
                ?: error("no passport-uid in result intent")
        }, intentFactory)

    override fun resultStatusContract(): ActivityResultContract<StatusRequest, ResultStatus> =
        ResultStatusContract(intentFactory)

    override fun booleanResultContract(): ActivityResultContract<BooleanRequest, Boolean> =
        BooleanResultContract(intentFactory)

    override fun openAccountContract(): ActivityResultContract<OpenAccountRequest, OpenAccountResult> =
        OpenAccountContract(intentFactory)

    override fun accountSelectContract(): ActivityResultContract<AccountSelectRequest, PassportResult> =
        AccountSelectContract(intentFactory)

    override fun loginResultContract(): ActivityResultContract<PassportUid, LoginResult> =
        LoginResultContract(intentFactory)

    override fun logoutContract(): ActivityResultContract<Resolver, PassportResult> =
        LogoutContract(intentFactory)

    /**
     * Yields true only when the result code is RESULT_OK, whether or not a result intent came
     * back.
     */
    override fun smartLockContract(): ActivityResultContract<SmartLockRequest, Boolean> =
        object : ActivityResultContract<SmartLockRequest, Boolean>() {

            override fun createIntent(context: Context, input: SmartLockRequest): Intent =
                intentFactory.smartLockIntent(context, input)

            override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
                if (intent == null) resultCode == Activity.RESULT_OK
                else resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_OK

        }

    override fun bindContract(): ActivityResultContract<BindRequest, PassportResult> =
        BindContract(intentFactory)

    override fun deepLinkContract(): ActivityResultContract<Uri, CameraListener2> =
        DeepLinkContract(intentFactory)

    override fun sessionContract(): ActivityResultContract<SessionRequest, PassportResult> =
        SessionContract(intentFactory)

    /**
     * Builds its intent with turboAppAuthIntent and reads the outcome with
     * TurboAppAuthResultParser.
     */
    private class TurboAppAuthContract(
        private val intentFactory: PassportIntentFactory,
        implComponent: PassportContractsImpl
    ) : ActivityResultContract<TurboAppAuthRequest, Result<TurboAppAuthResult>>() {
        override fun createIntent(context: Context, input: TurboAppAuthRequest): Intent =
            intentFactory.turboAppAuthIntent(context, input)

        // A missing intent is a failure even when the result code is RESULT_OK, because the parser
        // needs the intent's contents.
        override fun parseResult(resultCode: Int, intent: Intent?): Result<TurboAppAuthResult> =
            if (intent == null) Result.failure(
                PassportTurboAppAuthException("Activity result parsing failed", emptyList())
            )
            else {
                if (resultCode == Activity.RESULT_OK) {
                    // Exceptions thrown by the parser are captured as a failure, so a malformed
                    // result intent never escapes parseResult.
                    runCatching {
                        TurboAppAuthResultParser.parse(intent)
                    }
                } else {
                    // Result code 13 may carry a serialized Exception under "exception". If that
                    // extra is missing or is not an Exception, a generic
                    // PassportTurboAppAuthException is used instead. Every other non-OK code also
                    // gets the generic exception.
                    val throwable =
                        if (resultCode == 13) {
                            (intent.extras?.getSerializable("exception") as? Exception)
                                ?: PassportTurboAppAuthException("Activity result parsing failed", emptyList())
                        } else {
                            PassportTurboAppAuthException("Activity result parsing failed", emptyList())
                        }
                    Result.failure(throwable)
                }
            }
    }

    /**
     * Keeps intent building and result parsing separate: the factory makes the launch intent, and
     * the injected parser turns a successful result intent into a PassportUid.
     */
    private class ParsedResultContract(
        private val parser: (Intent) -> PassportUid,
        private val intentFactory: PassportIntentFactory
    ) : ActivityResultContract<PassportUid, Result<PassportUid>>() {

        override fun createIntent(context: Context, input: PassportUid): Intent =
            intentFactory.passportUidIntent(context, input)

        /**
         * A null intent always gives PassportActionForbiddenException, including on RESULT_OK.
         * Non-OK codes follow the same result-code-13 "exception" extra fallback as the turbo app
         * contract.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Result<PassportUid> =
            if (intent == null) Result.failure(PassportActionForbiddenException())
            else {
                if (resultCode == Activity.RESULT_OK) {
                    runCatching { parser(intent) }
                } else {
                    val throwable =
                        if (resultCode == 13) {
                            (intent.extras?.getSerializable("exception") as? Exception)
                                ?: PassportActionForbiddenException()
                        } else {
                            PassportActionForbiddenException()
                        }
                    Result.failure(throwable)
                }
            }
    }

    private class ResultStatusContract(
        private val intentFactory: PassportIntentFactory
    ) : ActivityResultContract<StatusRequest, ResultStatus>() {

        override fun createIntent(context: Context, input: StatusRequest): Intent =
            intentFactory.resultStatusIntent(context, input)

        /**
         * Success needs both RESULT_OK and a result intent. For example, RESULT_OK with no intent
         * gives Unknown, while code 4 gives Cancelled with or without an intent. RESULT_CANCELED
         * and code 4 always map to Cancelled, and any other code maps to Unknown.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): ResultStatus =
            if (intent == null) {
                if (resultCode == Activity.RESULT_CANCELED || resultCode == 4) ResultStatus.Cancelled
                else ResultStatus.Unknown
            } else {
                if (resultCode == Activity.RESULT_OK) ResultStatus.Success
                else {
                    if (resultCode == Activity.RESULT_CANCELED || resultCode == 4) ResultStatus.Cancelled
                    else ResultStatus.Unknown
                }
            }
    }

    private class BooleanResultContract(
        private val intentFactory: PassportIntentFactory
    ) : ActivityResultContract<BooleanRequest, Boolean>() {

        override fun createIntent(context: Context, input: BooleanRequest): Intent =
            intentFactory.booleanResultIntent(context, input)

        /**
         * The intent plays no part in the answer: true exactly when the result code is RESULT_OK.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
            if (intent == null) resultCode == Activity.RESULT_OK
            else resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_OK

    }
}
