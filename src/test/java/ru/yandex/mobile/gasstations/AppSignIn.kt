package ru.yandex.mobile.gasstations

import auth.AuthState
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.impl.KPassportApiImpl
import com.yandex.passport.internal.impl.KPassportLimitedApiImpl
import com.yandex.plus.core.account.UserState
import com.yandex.plus.home.PlusSdk
import dependencies.AppDependencies
import di.AppComponentImpl
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import plusserver.PlusServer
import ru.elranor.android.sdk.navigator.waitFor
import signinserver.SignInServer

/**
 * Once the app has started, signs a new user "driver" of [server] (with the profile fields [info]) in with its password and hands the outcome to the app,
 * as its login screen does (AuthManager.login); answers the user's uid.
 */
internal fun signInThroughTheApp(server: SignInServer, info: Map<String, Any> = emptyMap()): Long {
    val component = AppDependencies.appComponent() as AppComponentImpl
    waitFor { component.appInitializer.initializationState.value != null }
    val environment = component.environmentProvider().getPassportEnv()
    server.addUser("driver", "pw", info = info)
    val uid = runBlocking {
        KPassportLimitedApiImpl(KPassportApiImpl(RuntimeEnvironment.getApplication()))
            .authorizeByUserCredentials(UserCredentials(Environment.from(environment.passportEnvironment), "driver", "pw")).getOrThrow().uid.value
    }
    component.authManager().login(PassportUid.Factory.from(environment, uid))
    return uid
}

/**
 * The app on a sign-in server of its own and the plus backend stand-in [plusServer] (the plus SDKs' backend by
 * PlusSdk.BACKEND_URL_PROPERTY); after the test both stop.
 */
class AppWithPlusServer : ExternalResource() {
    val signInServer = SignInServer.start()
    val plusServer = PlusServer()
    val component = AppDependencies.appComponent() as AppComponentImpl

    init {
        System.setProperty("passport.backend.url", signInServer.url)
        System.setProperty(PlusSdk.BACKEND_URL_PROPERTY, plusServer.url)
    }

    override fun after() {
        plusServer.close()
        signInServer.close()
        System.clearProperty("passport.backend.url")
        System.clearProperty(PlusSdk.BACKEND_URL_PROPERTY)
    }

    /** The plus SDK's token of the signed-in user. */
    val token: String get() = (component.plusAccountProvider.accountState.value as UserState.Authorized).token

    /** Signs a new user "driver" in through the app; answers the user's uid. */
    fun signIn(): Long = signInThroughTheApp(signInServer).also { waitFor { component.authManager().getAccountState() is AuthState.AuthSuccess } }

    /** Signs in and, once the plus SDK has the account, gives the stand-in the user (by the SDK's [token], without features); answers the user's uid. */
    fun signInToPlus(): Long = signIn().also {
        waitFor { component.plusAccountProvider.accountState.value is UserState.Authorized }
        plusServer.setUserStatus(token, it, "driver", emptyMap())
    }
}
