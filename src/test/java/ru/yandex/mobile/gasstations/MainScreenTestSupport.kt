package ru.yandex.mobile.gasstations

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import dependencies.AppDependencies
import di.AppComponentImpl
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.ReflectionHelpers
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.closeSdkServer
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu.SideMenuItemViewHolder
import ru.yandex.mobile.gasstations.view.main.MainActivity
import signinserver.SignInServer
import tankerserver.TankerServer
import java.time.Duration

/**
 * The application's shadow in every test (robolectric.properties names it): as Robolectric ends the application after
 * a test, it destroys each activity that the test left open, so that none takes updates during the next test.
 */
@Implements(Application::class)
class ActivityClosingShadowApplication : ShadowApplication() {
    @Implementation
    protected fun onTerminate() = Stage.values().filter { it != Stage.DESTROYED }
        .flatMap { ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(it) }
        .forEach { ReflectionHelpers.getField<ActivityController<*>?>(Shadow.extract(it), "controller")?.close() }
}

/** The activity [type] on [intent], built and set up as Robolectric starts it (the shadow above closes it after the test). */
fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()

/**
 * Opens the map screen's side menu with its button (the bottom row's settings button) and taps the menu's row [row] (a
 * side_menu_* id; the menu lists its rows once the app is signed in); returns the intent of the [expected] activity
 * that the row starts.
 */
fun openFromTheMenu(row: Int, expected: Class<*>): Intent {
    tapInTheMenu { (it as? SideMenuItemViewHolder)?.item?.id == row }
    shadowOf(Looper.getMainLooper()).idle()
    val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(expected.name, next?.component?.className)
    return next
}

/**
 * Opens the side menu of the map screen [main] (by default one started here) and taps the first row whose holder
 * [isRow] picks; returns the map screen. The drawer's slide is not run here (it moves as it is drawn): the row is
 * tapped where it is.
 */
fun tapInTheMenu(main: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get(), isRow: (RecyclerView.ViewHolder) -> Boolean): MainActivity {
    main.findViewById<View>(R.id.settingsButton).performClick()
    val menu = main.findViewById<RecyclerView>(R.id.sideMenuRv)
    fun rowView() = menu.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        (0 until childCount).map(::getChildAt).firstOrNull { isRow(getChildViewHolder(it)) }
    }
    waitFor { rowView() != null }
    rowView()!!.performClick()
    return main
}

/** Starts the map screen with the user at [latitude], [longitude] (the location permission granted); answers it once the app knows where the user is. */
fun mapScreenWithUserAt(latitude: Double, longitude: Double): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    shadowOf(app.getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude })
    waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); AppCore.locationManager.currentLocation() != null }
    return main
}

/** Starts the map screen with the app's link [link] (as the launcher hands it on) and returns the intent of the [expected] activity that it opens. */
fun openFromTheLink(link: String, expected: Class<*>): Intent {
    val app = RuntimeEnvironment.getApplication()
    Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(Uri.parse(link))).setup()
    return nextStarted(expected)
}

/** Waits for the start of an [expected] activity, among the others that the app starts, and returns its intent. */
fun nextStarted(expected: Class<*>): Intent {
    val started = mutableListOf<Intent>()
    waitFor { generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toCollection(started).any { it.component?.className == expected.name } }
    return started.first { it.component?.className == expected.name }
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

/**
 * The app signed in as a new user of a sign-in server of its own (with the profile fields [info]), on a station server
 * of its own ([station]); [uid] is the user's, [token] their token at the station server. close() stops both.
 */
internal class SignedInApp(info: Map<String, Any> = emptyMap()) : AutoCloseable {
    private val signIn = SignInServer.start()
    val station = TankerServer().start()
    val token: String
    val uid: Long

    init {
        System.setProperty("passport.backend.url", signIn.url)
        useStationServer(station)
        uid = signInThroughTheApp(signIn, info)
        waitFor { AuthProviderImpl.account != null }
        token = AuthProviderImpl.account!!.token
    }

    override fun close() {
        closeSdkServer(station)
        signIn.close()
        System.clearProperty("passport.backend.url")
    }
}
