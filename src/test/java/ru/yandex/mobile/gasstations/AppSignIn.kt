package ru.yandex.mobile.gasstations

import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.impl.KPassportApiImpl
import com.yandex.passport.internal.impl.KPassportLimitedApiImpl
import dependencies.AppDependencies
import di.AppComponentImpl
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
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
