/*
 * Checks that the station SDK follows the app's own account. A sign-in driven through the app
 * against a local sign-in server must appear as the SDK's account with the same uid, and the app's
 * logout must clear that account again. JUnit builds a fresh instance, and with it a fresh server,
 * for each test, and the backend URL property points the app at that server until tearDown.
 */
package ru.yandex.mobile.gasstations.data

import dependencies.AppDependencies
import di.AppComponentImpl
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.waitFor
import signinserver.SignInServer
import ru.yandex.mobile.gasstations.signInThroughTheApp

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
        // Resets the SDK's shared account so that a later test does not start signed in.
        AuthProviderImpl.accountState.value = null
    }

    @Test
    fun theAppsSignInAndSignOutReachTheStationSdk() {
        val uid = signInThroughTheApp(signInServer)
        // The app's sign-in reaches the SDK asynchronously, so the test polls for it instead of
        // checking once.
        waitFor { AuthProviderImpl.account?.uid == uid }

        runBlocking { (AppDependencies.appComponent() as AppComponentImpl).authManager().logout(dropToken = true) }
        waitFor { AuthProviderImpl.account == null }
    }
}
