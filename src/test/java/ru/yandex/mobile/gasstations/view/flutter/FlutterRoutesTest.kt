/*
 * Checks how Flutter routes open. FlutterActivity runs the route in the shared cached engine from
 * its main entrypoint, first clearing Dart's navigation stack and then pushing the route's URI.
 * The side menu rows that the server's menu flags turn on, and the server's intro story at the map
 * screen's start, must each start FlutterActivity with the matching route. route() reads the
 * FlutterRoutes object back from the intent's extras.
 */
package ru.yandex.mobile.gasstations.view.flutter

import dependencies.AppDependencies
import flutter.callsToDart
import io.flutter.embedding.engine.FlutterEngineCache
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.nextStarted
import ru.yandex.mobile.gasstations.openFromTheMenu
import ru.yandex.mobile.gasstations.tapInTheMenu
import ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu.SideMenuEvacuatorViewHolder
import ru.yandex.mobile.gasstations.view.main.MainActivity
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlutterRoutesTest {
    @Test
    fun aRouteOpensInTheSharedEngineOnAClearedStack() {
        val engine = AppDependencies.appComponent().flutterModule().engine!!
        // The recorders are attached before the activity starts, so they hold every call it makes.
        val navigation = engine.callsToDart("navigation_channel")
        val routes = engine.callsToDart("flutter/navigation")

        // The evacuator route is built for order o1 with needRestore false.
        val intent = FlutterRoutes.EvacuatorScreen("o1", false).createIntent(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(FlutterActivity::class.java, intent).setup()

        assertEquals("main", engine.dartExecutor.entrypoint?.dartEntrypointFunctionName)
        assertSame(engine, FlutterEngineCache.getInstance().get("ID_TANKER_ENGINE"))
        // Exactly one clear_navigation_stack call and one pushRoute call; the evacuator URI
        // carries needRestore, then orderId, as query parameters.
        assertEquals(listOf("clear_navigation_stack"), navigation.map { it.method })
        assertEquals("pushRoute" to "yandexgasstations://evacuator?needRestore=false&orderId=o1", routes.single().let { it.method to it.arguments })
    }

    @Test
    fun theSideMenuRowsThatTheUsersSettingsTurnOnOpenTheirRoutes() = SignedInApp().use { app ->
        app.station.putMenuFlags(app.token, JsonParser.parseString("""{"showReferral": true, "showTollPass": true, "showEvacuators": true}""").asJsonObject)
        // The menu flags are stored on the test station server for this user's token; the refresh
        // is asynchronous, so the test waits for the evacuator flag to reach the SDK settings
        // before opening the menu.
        AppCore.settingsManager.refreshSettings()
        waitFor { TankerSdk.settings.getSettings()?.menuFlags?.showEvacuators == true }
        assertEquals("yandexgasstations://referral", route(openFromTheMenu(R.id.side_menu_referral, FlutterActivity::class.java)))
        assertEquals("yandexgasstations://toll_pass", route(openFromTheMenu(R.id.side_menu_toll_pass, FlutterActivity::class.java)))
        // The evacuator row is found by its view holder type; its route carries query parameters,
        // so only the prefix is compared.
        tapInTheMenu { it is SideMenuEvacuatorViewHolder }
        assertTrue(route(nextStarted(FlutterActivity::class.java)).startsWith("yandexgasstations://evacuator?"))
    }

    @Test
    fun theServersIntroStoryOpensOnTheMapScreensStart() = SignedInApp().use { app ->
        app.station.putIntroStory(JsonParser.parseString("""{"storyId": "i1", "pages": [{"title": {"value": "Welcome"}}]}""").asJsonObject)
        // The server's intro story reaches Dart as JSON in the route's story query parameter.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val story = Uri.parse(route(nextStarted(FlutterActivity::class.java))).getQueryParameter("story")
        assertEquals("i1", JsonParser.parseString(story).asJsonObject.get("storyId").asString)
    }

    /**
     * The cast fails if KEY_ROUTE is absent or holds something other than a FlutterRoutes.
     */
    private fun route(intent: Intent) = (intent.getSerializableExtra("KEY_ROUTE") as FlutterRoutes).route
}
