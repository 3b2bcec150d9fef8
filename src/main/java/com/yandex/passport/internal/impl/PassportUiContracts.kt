/*
 * Turns each UI API call into an ActivityResultContract. contract builds one from a lambda that
 * makes the intent and a lambda that parses the result, and screen narrows it to a uid input
 * packed by uidBundle. Results come back as a code plus optional extras, read with the companion's
 * keys, which the screens must set under the same names. Several screens answer anything but
 * RESULT_OK with a forbidden failure, while others give false or Cancelled.
 */
package com.yandex.passport.internal.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import com.yandex.passport.api.AuthorizedComponent
import com.yandex.passport.api.CameraListener2
import com.yandex.passport.api.LoginOutcome
import com.yandex.passport.api.PassportIntentFactory
import com.yandex.passport.api.PassportLoginProperties
import com.yandex.passport.api.PassportLogoutProperties
import com.yandex.passport.api.PassportUid
import com.yandex.passport.api.SocialBindResult
import com.yandex.passport.api.exception.PassportActionForbiddenException
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.Account
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.internal.properties.UserMenuProperties
import com.yandex.passport.api.PassportTheme

/**
 * The contracts of the UI API. Sign-in and logout open their activities; every other screen is
 * found by its action, with the uid as input, and answers OK or not.
 */
internal class PassportUiContracts(private val intentFactory: PassportIntentFactory) : AuthorizedComponent {

    /**
     * Parsed by parseLoginOutcome, like uiEventContract and accountContract.
     */
    override fun loginContract() = contract<PassportLoginProperties, LoginOutcome>(
        { context, input -> intentFactory.createLoginIntent(context, input) }, ::parseLoginOutcome,
    )

    /**
     * Any code other than OK or CANCELED, such as RESULT_FIRST_USER, counts as Forbidden; the
     * result intent is never read.
     */
    override fun logoutContract() = contract<PassportLogoutProperties, SocialBindResult>(
        { context, input -> intentFactory.createLogoutIntent(context, input) },
    ) { code, _ ->
        when (code) {
            Activity.RESULT_OK -> SocialBindResult.Success
            Activity.RESULT_CANCELED -> SocialBindResult.Cancelled
            else -> SocialBindResult.Forbidden
        }
    }

    /**
     * OK with no intent or no token extra still succeeds, with a null token.
     */
    override fun tokenContract() = screen("TOKEN") { code, data ->
        if (code == Activity.RESULT_OK) Result.success(data?.getStringExtra(EXTRA_TOKEN)) else forbidden()
    }

    /**
     * Unlike screen, this sends parcelable UserMenuProperties with the system-following theme, and
     * its result is only whether the code was OK, never a failure.
     */
    override fun showUserMenuContract() = contract<PassportUid, Result<Boolean>>({ context, uid ->
        intentFactory.createScreenIntent(
            context, "USER_MENU", Bundle().apply { putParcelable(UserMenuProperties.KEY, UserMenuProperties(uid.toUid(), PassportTheme.FOLLOW_SYSTEM)) },
        )
    }) { code, _ -> Result.success(code == Activity.RESULT_OK) }

    override fun deleteAccountContract() = screen("DELETE_FOREVER") { code, _ ->
        if (code == Activity.RESULT_OK) Result.success(Unit) else forbidden()
    }

    override fun uiEventContract() = contract<PassportLoginProperties, LoginOutcome>(
        { context, input -> intentFactory.createLoginIntent(context, input) }, ::parseLoginOutcome,
    )

    /**
     * Delegates to uiEventContract, so it opens the same sign-in activity and parses the same way.
     */
    override fun socialLoginContract() = uiEventContract()

    override fun socialBindContract() = screen("SOCIAL_BIND") { code, _ -> Result.success(code == Activity.RESULT_OK) }

    override fun accountContract() = screen("ACCOUNT", ::parseLoginOutcome)

    override fun applicationBindContract() = screen("APPLICATION_BIND") { code, _ ->
        if (code == Activity.RESULT_OK) CameraListener2.Success else CameraListener2.Cancelled
    }

    /**
     * Needs both an OK code and a URL extra: OK with no URL is forbidden, and so is a URL returned
     * with a cancel.
     */
    override fun webAmContract() = screen("WEB_AM") { code, data ->
        data?.getStringExtra(EXTRA_URL)?.takeIf { code == Activity.RESULT_OK }?.let { Result.success(it) } ?: forbidden()
    }

    /**
     * Succeeds only on OK with an intent that carries a uid extra.
     */
    override fun extraContract() = screen("EXTRA") { code, data ->
        readAccount(data)?.takeIf { code == Activity.RESULT_OK }?.let { Result.success(it) } ?: forbidden()
    }

    /**
     * Each screen contract takes a PassportUid and converts it to the internal Uid before packing
     * it.
     */
    private fun <O> screen(name: String, parse: (Int, Intent?) -> O) = contract<PassportUid, O>(
        { context, uid -> intentFactory.createScreenIntent(context, name, uidBundle(uid.toUid())) }, parse,
    )

    private fun <T> forbidden(): Result<T> = Result.failure(PassportActionForbiddenException())

    /**
     * Wraps the two lambdas in an anonymous contract, so each API call supplies only its intent
     * and its parsing.
     */
    private fun <I, O> contract(create: (Context, I) -> Intent, parse: (Int, Intent?) -> O) =
        object : ActivityResultContract<I, O>() {
            override fun createIntent(context: Context, input: I) = create(context, input)
            override fun parseResult(resultCode: Int, intent: Intent?) = parse(resultCode, intent)
        }

    companion object {
        const val EXTRA_ENVIRONMENT = "passport-environment"
        const val EXTRA_UID = "passport-uid"
        const val EXTRA_NAME = "passport-display-name"
        const val EXTRA_EMAIL = "passport-email"
        const val EXTRA_TOKEN = "passport-token"
        const val EXTRA_URL = "passport-url"

        /**
         * Stores the environment as its integer and the uid as a long; readAccount reads them back
         * under the same keys.
         */
        fun uidBundle(uid: Uid) = Bundle().apply {
            putInt(EXTRA_ENVIRONMENT, uid.environment.integer)
            putLong(EXTRA_UID, uid.value)
        }

        fun readAccount(data: Intent?): Account? {
            if (data == null || !data.hasExtra(EXTRA_UID)) return null
            // Only the uid extra's presence is checked, so a missing environment extra falls back
            // to the default given here.
            val uid = Uid(Environment.from(data.getIntExtra(EXTRA_ENVIRONMENT, 1)), data.getLongExtra(EXTRA_UID, 0))
            return Account(uid, data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL))
        }

        /** OK with an account is a sign-in; a cancel is no sign-in; an error code hands back the screen's exception. */
        fun parseLoginOutcome(resultCode: Int, data: Intent?): LoginOutcome {
            // The account is read whatever the code, and is null when the intent or its uid extra
            // is missing.
            val account = readAccount(data)
            return when {
                resultCode == Activity.RESULT_OK && account != null ->
                    LoginOutcome.Success(account.uid, account.displayName, account.primaryDisplayName, data?.getStringExtra(EXTRA_TOKEN))
                // A cancel is Unauthorized even if an account came back. Every other case, OK
                // without a uid extra included, is an Error carrying the "exception" extra when
                // that is a Throwable, or else a forbidden exception.
                resultCode == Activity.RESULT_CANCELED -> LoginOutcome.Unauthorized
                else -> LoginOutcome.Error(
                    (data?.getSerializableExtra("exception") as? Throwable) ?: PassportActionForbiddenException()
                )
            }
        }
    }
}
