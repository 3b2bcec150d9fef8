package com.yandex.passport.internal.methods

import com.yandex.passport.api.Passport
import com.yandex.passport.api.PassportAccountUpgradeStatus
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.exception.PassportRuntimeUnknownException
import com.yandex.passport.api.exception.PassportSyncLimitExceededException
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.impl.KPassportApiImpl
import com.yandex.passport.internal.methods.requester.requestMethodOnDefault
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.requests.GetPush2faCodeRequest
import com.yandex.passport.internal.network.response.LinkageState
import com.yandex.passport.internal.signInNew
import com.yandex.passport.internal.upgrader.UpgradeStatusRequestSource
import com.yandex.passport.internal.waitFor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.yandex.passport.internal.SignInServerRule

/** Methods that applications call on the SDK, performed by its method dispatcher against the sign-in server. */
@RunWith(RobolectricTestRunner::class)
class SdkMethodsTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var api: KPassportApiImpl

    @Before
    fun setUp() {
        // The API the app's own code asks for.
        api = Passport.createPassportApi(context) as KPassportApiImpl
    }

    /** An account still to be completed is to be upgraded; the status is kept in its stash. An account not on the device has none. */
    @Test
    fun upgradeStatusIsTheBackendsAndIsKept() {
        val uid = signIn("lite", info = mapOf("is_complete" to false))

        val status = request(PassportMethod.GetAccountUpgradeStatus(uid, UpgradeStatusRequestSource.ACCOUNT)).getOrThrow()
        assertEquals(PassportAccountUpgradeStatus.NEEDED, status)
        val stash = PassportInitialization.getComponent().accountsRepository.find(uid)!!.stashValues
        assertEquals(PassportAccountUpgradeStatus.NEEDED.ordinal.toString(), stash["upgrade_status"])

        val unknown = request(PassportMethod.GetAccountUpgradeStatus(Uid(Environment.PRODUCTION, 404), UpgradeStatusRequestSource.ACCOUNT))
        assertTrue(unknown.exceptionOrNull().toString(), unknown.exceptionOrNull() is PassportRuntimeUnknownException)
    }

    /** Two accounts of the device may be linked until the backend has them linked; an account not on the device is not found. */
    @Test
    fun linkageStateIsTheBackendsForTwoAccounts() {
        val first = signIn("first")
        server.addUser("second", "secret")
        val second = Uid.from(request(PassportMethod.AuthorizeByUserCredentials(UserCredentials(Environment.PRODUCTION, "second", "secret"))).getOrThrow().uid)
        val method = PassportMethod.GetLinkageState(UidArgument(first), UidArgument(second))
        assertEquals(LinkageState.ALLOWED, request(method).getOrThrow())

        server.link("first", "second")
        assertEquals(LinkageState.LINKED, request(method).getOrThrow())

        val unknown = request(PassportMethod.GetLinkageState(UidArgument(first), UidArgument(Uid(Environment.PRODUCTION, 404))))
        assertTrue(unknown.exceptionOrNull().toString(), unknown.exceptionOrNull() is PassportRuntimeUnknownException)
    }

    /** A sync fetches the account's profile again, ten times in the interval; the eleventh is refused, as is an account not on the device. */
    @Test
    fun syncRefreshesTheAccountTenTimesAnInterval() {
        val uid = signIn("synced")
        server.updateInfo("synced", mapOf("display_name" to "Renamed"))
        val method = PassportMethod.PerformSync(UidArgument(uid))
        request(method).getOrThrow()
        assertEquals("Renamed", PassportInitialization.getComponent().accountsRepository.find(uid)!!.primaryDisplayName)

        repeat(9) { request(method).getOrThrow() }
        val refused = request(method).exceptionOrNull()?.cause
        assertTrue(refused.toString(), refused is PassportSyncLimitExceededException)
        val unknown = request(PassportMethod.PerformSync(UidArgument(Uid(Environment.PRODUCTION, 404)))).exceptionOrNull()?.cause
        assertTrue(unknown.toString(), unknown is PassportAccountNotFoundException)
    }

    /** The service's pushes go to the accounts an application names, and to all the device's accounts when it names none. */
    @Test
    fun pushesGoToTheAccountsNamed() {
        val first = signIn("first")
        server.addUser("second", "secret")
        val second = Uid.from(request(PassportMethod.AuthorizeByUserCredentials(UserCredentials(Environment.PRODUCTION, "second", "secret"))).getOrThrow().uid)

        assertTrue(request(PassportMethod.SetUidsForPushSubscription(UidsArgument(emptyList()))).getOrThrow())
        assertEquals(setOf(first.value, second.value), server.pushSubscribers(context.packageName))

        assertTrue(request(PassportMethod.SetUidsForPushSubscription(UidsArgument(listOf(second)))).getOrThrow())
        assertEquals(setOf(second.value), server.pushSubscribers(context.packageName))
    }

    /** An account that an application named no more gets the pushes again once it names it again. */
    @Test
    fun pushesGoAgainToAnAccountNamedAgain() {
        val first = signIn("first")
        server.addUser("second", "secret")
        val second = Uid.from(request(PassportMethod.AuthorizeByUserCredentials(UserCredentials(Environment.PRODUCTION, "second", "secret"))).getOrThrow().uid)
        assertTrue(request(PassportMethod.SetUidsForPushSubscription(UidsArgument(listOf(second)))).getOrThrow())

        assertTrue(request(PassportMethod.SetUidsForPushSubscription(UidsArgument(listOf(first, second)))).getOrThrow())
        assertEquals(setOf(first.value, second.value), server.pushSubscribers(context.packageName))
    }

    /** A push's two-factor code for an account of the testing environment is asked of that environment's backend. */
    @Test
    fun push2faCodeIsAskedOfTheAccountsEnvironment() = runBlocking {
        val request = GetPush2faCodeRequest.RequestFactory(RequestCreator(context), CommonBackendQuery(context))
            .createRequest(GetPush2faCodeRequest.Params(Environment.TESTING, MasterToken("token"), "track"))
        assertEquals("${server.url}testing/1/bundle/push/2fa/get_code/", request.url.toString())
    }

    /** Signs [login] in through the app's login; answers its uid. */
    private fun signIn(login: String, info: Map<String, Any> = emptyMap()) = Uid.from(signInNew(server, login, info))

    /** Requests [method] as applications do, off the main thread, while the main looper runs. */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private fun <T> request(method: PassportMethod<T>): Result<T> {
        val answer = CoroutineScope(Dispatchers.Default).async { api.requestDispatcher.requestMethodOnDefault(method) }
        waitFor { answer.isCompleted }
        return answer.getCompleted()
    }
}
