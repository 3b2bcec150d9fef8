/*
 * Checks the bridge handed to the Plus SDK module: its authorization request must open the app's
 * login screen. Once the app signs in through the local sign-in server, the request must be
 * answered with Success carrying that uid. The module's dependencies are built directly from the
 * app component's payment facade, login request manager and auth manager, so the request runs
 * through the app's real sign-in path.
 */
package ru.yandex.mobile.gasstations.di.module.plus

import androidx.fragment.app.FragmentActivity
import auth.AuthorizationCallbackWrapper
import auth.AuthorizationResult
import dependencies.AppDependencies
import di.AppComponentImpl
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.view.login.AuthActivity
import signinserver.SignInServer
import ru.yandex.mobile.gasstations.signInThroughTheApp

@RunWith(RobolectricTestRunner::class)
class PlusSignInRequestTest {

    private val signInServer = SignInServer.start()
    private val component = AppDependencies.appComponent() as AppComponentImpl

    init {
        System.setProperty("passport.backend.url", signInServer.url)
    }

    @After
    fun tearDown() {
        signInServer.close()
        System.clearProperty("passport.backend.url")
    }

    @Test
    fun thePlusSdksSignInRequestOpensTheAppsLoginScreenAndIsAnsweredWithTheSignedInUid() {
        // The module takes an activity; a bare FragmentActivity set up by Robolectric serves as
        // that host.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dependencies = PlusSdkModule().providePlusSdkComponentDependencies(
            activity, component.plusPaymentMethodsFacade, component.loginRequestManager, component.authManager(),
        )
        // Start-up's own auth work must be done before the request, as in the other auth tests, or
        // it could undo the sign-in below.
        waitFor { component.appInitializer.initializationState.value != null }
        val answer = CompletableDeferred<AuthorizationResult>()
        // The request suspends until the sign-in below ends, so it runs on its own thread;
        // suspendCancellableCoroutine turns the callback into a result, and the deferred carries
        // it back to this thread.
        Thread {
            runBlocking {
                answer.complete(suspendCancellableCoroutine { dependencies.authorizationManager.requestAuthorization(AuthorizationCallbackWrapper(it)) })
            }
        }.start()
        // peek waits for the login screen's start without consuming it, so the next line can still
        // take it.
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(AuthActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)

        val uid = signInThroughTheApp(signInServer)
        // The answer arrives from the other thread after sign-in; getCompleted throws if the
        // deferred is not done, hence the wait.
        waitFor { answer.isCompleted }
        assertEquals(AuthorizationResult.Success(uid), answer.getCompleted())
    }
}
