package ru.yandex.mobile.gasstations.data

import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.impl.KPassportApiImpl
import com.yandex.passport.internal.impl.KPassportLimitedApiImpl
import dependencies.AppDependencies
import di.AppComponentImpl
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.waitFor
import signinserver.SignInServer

/** The station SDK's start-up as the app runs it: the app's later sign-in and sign-out reach the SDK too. */
@RunWith(RobolectricTestRunner::class)
class AppInitializerTest {

    private val signInServer = SignInServer.start()

    init {
        System.setProperty("passport.backend.url", signInServer.url)
    }

    @After
    fun tearDown() {
        signInServer.close()
        System.clearProperty("passport.backend.url")
        AuthProviderImpl.accountState.value = null
    }

    @Test
    fun theAppsSignInAndSignOutReachTheStationSdk() {
        val component = AppDependencies.appComponent() as AppComponentImpl
        waitFor { component.appInitializer.initializationState.value != null }
        val environment = component.environmentProvider().getPassportEnv()
        signInServer.addUser("driver", "pw")
        val uid = runBlocking {
            KPassportLimitedApiImpl(KPassportApiImpl(RuntimeEnvironment.getApplication()))
                .authorizeByUserCredentials(UserCredentials(Environment.from(environment.passportEnvironment), "driver", "pw")).getOrThrow().uid.value
        }

        component.authManager().login(PassportUid.Factory.from(environment, uid))
        waitFor { AuthProviderImpl.account?.uid == uid }

        runBlocking { component.authManager().logout(dropToken = true) }
        waitFor { AuthProviderImpl.account == null }
    }
}
