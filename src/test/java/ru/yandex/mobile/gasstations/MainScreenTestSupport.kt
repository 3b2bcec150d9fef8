package ru.yandex.mobile.gasstations

import android.content.Intent
import android.os.Looper
import com.github.terrakok.cicerone.Screen
import dependencies.AppDependencies
import di.AppComponentImpl
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.view.main.MainActivity
import tankerserver.TankerServer

/** Opens [screen] through the map screen's router, as its menu does, and returns the intent of the [expected] activity it starts. */
fun openFromMainScreen(screen: Screen, expected: Class<*>): Intent {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.mainViewModel.router.navigateTo(screen)
    shadowOf(Looper.getMainLooper()).idle()
    val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(expected.name, next.component?.className)
    return next
}

/**
 * Chooses [server] as the app's station server in its developer settings (the custom server) and builds the station
 * SDK's graph on it, as the app's next start does with that setting. A sign-in after this keeps it (the app applies
 * its settings to the SDK again).
 */
internal fun useStationServer(server: TankerServer) {
    val component = AppDependencies.appComponent() as AppComponentImpl
    waitFor { component.appInitializer.initializationState.value != null }
    val app = RuntimeEnvironment.getApplication()
    AppCore.settingsManager.preferences.edit()
        .putString(app.getString(R.string.key_api), "Custom")
        .putString(app.getString(R.string.key_custom_url), server.url)
        .commit()
    TankerSdk.environment = AppCore.settingsManager.environment
    TankerSdk.sdkComponent = SdkComponent(app)
}
