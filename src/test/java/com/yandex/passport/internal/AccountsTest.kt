/*
 * Exercises the limited Passport API without any UI: choosing an account for auto-login, turning
 * unexpected method failures into an unknown error, and the logout screen refusing an account the
 * device does not hold. Accounts are created on the per-test local sign-in server and authorized
 * by credentials.
 */
package com.yandex.passport.internal

import android.app.Activity
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportAutoLoginMode
import com.yandex.passport.api.PassportUid
import com.yandex.passport.api.SocialBindResult
import com.yandex.passport.api.exception.PassportAutoLoginImpossibleException
import com.yandex.passport.api.exception.PassportFailedResponseException
import com.yandex.passport.api.exception.PassportRuntimeUnknownException
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.impl.IntentFactory
import com.yandex.passport.internal.impl.KPassportApiImpl
import com.yandex.passport.internal.impl.KPassportLimitedApiImpl
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.methods.MethodPerformer
import com.yandex.passport.internal.methods.MethodRequestDispatcher
import com.yandex.passport.internal.methods.PassportMethod
import com.yandex.passport.internal.methods.requester.requestMethodOnDefault
import com.yandex.passport.internal.properties.AutoLoginProperties
import com.yandex.passport.internal.properties.LogoutProperties
import com.yandex.passport.internal.ui.challenge.logout.LogoutActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The limited API wraps a full API built on the test application, so both read the same
     * accounts.
     */
    private val limited = run {
        KPassportLimitedApiImpl(KPassportApiImpl(context))
    }
    /**
     * The production-only filter lets every account signed in here match. The testing-environment
     * filter further down is built to match none of them.
     */
    private val filter = Filter.from(Filter.Builder().setPrimaryEnvironment(KPassportEnvironment.PRODUCTION).build())

    /**
     * Registers the login with the password "pw" and authorizes it directly, without screens.
     * getOrThrow makes any sign-in failure fail the test, and the signed-in account is returned.
     */
    private fun signIn(login: String) = runBlocking {
        server.addUser(login, "pw")
        limited.authorizeByUserCredentials(UserCredentials(Environment.PRODUCTION, login, "pw")).getOrThrow()
    }

    @Test
    fun autoLoginPicksTheCurrentAccountUnlessExactlyOneIsAsked() = runBlocking {
        // With no accounts at all, even the most lenient mode has nothing to pick.
        assertTrue(limited.tryAutoLogin(AutoLoginProperties(filter, PassportAutoLoginMode.ONE_OR_MORE_ACCOUNT))
            .exceptionOrNull() is PassportAutoLoginImpossibleException)
        signIn("first")
        val second = signIn("second")

        // With "first" and "second" both signed in, the lenient mode answers the later sign-in,
        // which is the current account.
        assertEquals(second.uid, limited.tryAutoLogin(context, AutoLoginProperties(filter, PassportAutoLoginMode.ONE_OR_MORE_ACCOUNT))
            .getOrThrow().account.uid)
        // The strict mode refuses once two accounts exist, rather than choosing between them.
        assertTrue(limited.tryAutoLogin(AutoLoginProperties(filter, PassportAutoLoginMode.EXACTLY_ONE_ACCOUNT))
            .exceptionOrNull() is PassportAutoLoginImpossibleException)
        val testing = Filter.Builder().setPrimaryEnvironment(KPassportEnvironment.TESTING).build()
        // Both accounts are in production, so a testing-environment filter finds none.
        assertTrue(limited.getAccounts(testing).getOrThrow().isEmpty())
    }

    @Test
    fun unexpectedMethodFailuresBecomeUnknown() = runBlocking {
        // A login the server does not know fails with a failed-response exception, not an unknown
        // one.
        assertTrue(limited.authorizeByUserCredentials(UserCredentials(Environment.PRODUCTION, "nobody", "pw"))
            .exceptionOrNull() is PassportFailedResponseException)
        // The performer throws on every request, as if it could not be built.
        val broken = MethodRequestDispatcher(MethodPerformer { throw IllegalStateException("no component") })
        val failure = broken.requestMethodOnDefault(
            PassportMethod.IsAutoLoginFromSmartlockDisabled, PassportAutoLoginImpossibleException::class,
        ).exceptionOrNull()
        // IllegalStateException is not the expected exception type passed above, so it comes back
        // wrapped as an unknown runtime exception, with the original failure kept as its cause.
        assertTrue(failure is PassportRuntimeUnknownException && failure.cause is IllegalStateException)
    }

    /** The logout screen refuses an account the device does not hold (the app's logout of its account: PassportUiApiTest). */
    @Test
    fun logoutScreenRefusesAnAccountTheDeviceDoesNotHold() {
        val contracts = PassportUiContracts(IntentFactory(context))
        // The uid 1 was never saved, so the device holds no such account.
        val unknown = LogoutProperties.fromProperties(LogoutProperties.Builder().apply {
            uid = PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 1)
        })
        val missing = Robolectric.buildActivity(LogoutActivity::class.java, contracts.logoutContract().createIntent(context, unknown)).setup().get()
        // The activity finishes with a result code at once; parsing that code with no data gives
        // Forbidden.
        assertEquals(SocialBindResult.Forbidden, contracts.logoutContract().parseResult(shadowOf(missing).resultCode, null))
        assertNotEquals(Activity.RESULT_OK, shadowOf(missing).resultCode)
    }
}
