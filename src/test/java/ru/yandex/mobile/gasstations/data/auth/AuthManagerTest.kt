/*
 * Drives the app's AuthManager from a bare start: with no stored account its first state is
 * Unauthorized. A logout that drops the token must then empty the credential store and leave the
 * state LoggedOut. The credential is written straight into the store's preferences as Gson JSON
 * under "user_data", the form getCredential reads back, so the logout has something real to clear.
 */
package ru.yandex.mobile.gasstations.data.auth

import auth.AuthState
import com.google.gson.Gson
import dependencies.AppDependencies
import di.AppComponentImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.services.settings.UserCredential

@RunWith(RobolectricTestRunner::class)
class AuthManagerTest {

    private val component = AppDependencies.appComponent() as AppComponentImpl

    @Test
    fun withoutAStoredAccountTheStartIsUnauthorizedAndLogoutClearsTheStore() = runBlocking {
        val authManager = component.authManager()
        // The Application's start-up signs in on a background thread and may wipe the store: let it finish first.
        waitFor { component.appInitializer.initializationState.value != null }
        // first() takes only the flow's initial emission, which is the state right after start-up.
        assertEquals(AuthState.Unauthorized, authManager.initialize().first())

        val credential = UserCredential("driver", "A Driver", 42L, null, null, false, false)
        // commit writes synchronously, so getCredential on the next line already sees the entry.
        component.credentialStore.sharedPreferences.edit().putString("user_data", Gson().toJson(credential)).commit()
        assertEquals(credential, component.credentialStore.getCredential())

        // The asserts below require that logout with dropToken = true removes the stored
        // credential, not only the state.
        authManager.logout(dropToken = true)
        assertNull(component.credentialStore.getCredential())
        assertEquals(AuthState.LoggedOut, authManager.getAccountState())
    }
}
