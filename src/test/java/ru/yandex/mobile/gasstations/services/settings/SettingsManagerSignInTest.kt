package ru.yandex.mobile.gasstations.services.settings

import dependencies.AppDependencies
import di.AppComponentImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.signInThroughTheApp
import signinserver.SignInServer

/** The app's settings follow its sign-in: they hold the signed-in user's credential. */
@RunWith(RobolectricTestRunner::class)
class SettingsManagerSignInTest {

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
    fun theSettingsHoldTheSignedInUsersCredential() {
        val settings = (AppDependencies.appComponent() as AppComponentImpl).settingsManager
        val uid = signInThroughTheApp(signInServer)
        waitFor { settings.credential.value != null }
        assertEquals(uid, settings.credential.value!!.passportUid)
        assertEquals("driver", settings.credential.value!!.login)
    }
}
