/*
 * Exercises the Flutter channel plugins through the engine held by the app component's
 * FlutterModule. The callFromDart helper feeds calls in as if from Dart, and callsToDart records
 * what the plugins send out on a channel. The tests cover metrica events being reported or
 * refused, the filter config being stored in the station SDK's settings, the auth state sent when
 * signed out and when signed in, the developer flag being sent again, and the main channel's app
 * parameters.
 */
package ru.yandex.mobile.gasstations.utils.flutter

import dependencies.AppDependencies
import di.AppComponentImpl
import flutter.callFromDart
import flutter.callsToDart
import io.appmetrica.analytics.ReportLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import signinserver.SignInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.UserSettings
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.view.main.MainActivity
import ru.yandex.mobile.gasstations.utils.flutter.plugins.AuthPlugin
import com.google.gson.JsonParser
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.yandex.mobile.gasstations.signInThroughTheApp

/** The channel plugins as the program registers them: on the engine that its FlutterModule builds (the filter one by the map screen). */
@RunWith(RobolectricTestRunner::class)
class FlutterPluginsTest {
    private val component = AppDependencies.appComponent() as AppComponentImpl
    /**
     * engine!! fails every test here if the module built no engine; the plugins are looked up on
     * this engine, not created by the tests.
     */
    private val engine = component.flutterModule().engine!!

    @Test
    fun metricaEventsFromDartAreReportedAndMalformedOnesRefused() {
        // A well-formed event and an unparsable body: the second must be answered with the value
        // invalid_event instead of throwing.
        val reported = engine.callFromDart("metrica_channel", "report_event", """{"name": "order_opened", "params": {"station": "st1"}}""")
        val malformed = engine.callFromDart("metrica_channel", "report_event", "{")

        assertEquals("success", reported.kind)
        // last picks the newest event entry, so events reported earlier, for example during
        // start-up, do not affect the check.
        val entry = ReportLog.entries.last { it.kind == "event" }
        assertEquals("order_opened" to mapOf("station" to "st1"), entry.name to entry.value)
        assertEquals("invalid_event", malformed.value)
    }

    @Test
    fun filterConfigFromDartIsKeptInTheStationSdkSettings() {
        // The map screen attaches the filter plugin, so MainActivity is set up before the call.
        Robolectric.buildActivity(MainActivity::class.java).setup()

        // layerType 2 must survive as a number in the stored filter, as checked below.
        val answer = engine.callFromDart("filter_channel", "update_filter_config", """{"id": "f1", "title": "Diesel", "layerType": 2}""")

        assertEquals("success", answer.kind)
        assertEquals("Diesel", TankerSdk.settings.getFilter()?.title)
        assertEquals(2, TankerSdk.settings.getFilter()?.layerType)
    }

    @Test
    fun signedOutStateReachesDartAsNull() {
        // The plugin that the app registered may have sent the start's state already: attached again, it sends the state it holds.
        val auth = engine.plugins.get(AuthPlugin::class.java)!!
        // Removing the plugin and adding it again forces a fresh send of its held state, caught by
        // a recorder attached in between.
        engine.plugins.remove(AuthPlugin::class.java)
        val calls = engine.callsToDart("auth_channel")
        engine.plugins.add(auth)
        // The auth state comes from a background thread.
        waitFor { calls.isNotEmpty() }

        assertEquals("on_auth_state_changed", calls.last().method)
        // The signed-out state is sent with null arguments, not as an empty JSON object.
        assertNull(calls.last().arguments)
    }

    @Test
    fun aSignedInAccountReachesDartWithItsToken() {
        val signInServer = SignInServer.start()
        // Sign-in needs the local server; the finally block closes it and clears the property even
        // when an assertion fails.
        System.setProperty("passport.backend.url", signInServer.url)
        try {
            val calls = engine.callsToDart("auth_channel")
            val uid = signInThroughTheApp(signInServer)
            // A null signed-out state may arrive first, so the test waits for the first call that
            // has arguments.
            waitFor { calls.any { it.arguments != null } }

            // The signed-in state comes as a JSON string with login, uid and token fields.
            val data = JsonParser.parseString(calls.last { it.arguments != null }.arguments as String).asJsonObject
            assertEquals("driver", data["login"].asString)
            assertEquals(uid.toString(), data["uid"].asString)
            assertTrue(data["token"].asString.isNotEmpty())
        } finally {
            signInServer.close()
            System.clearProperty("passport.backend.url")
        }
    }

    @Test
    fun theDeveloperSettingTurnedOnIsSentToDartAgain() {
        val signInServer = SignInServer.start()
        System.setProperty("passport.backend.url", signInServer.url)
        try {
            val calls = engine.callsToDart("auth_channel")
            signInThroughTheApp(signInServer)
            waitFor { calls.any { it.arguments != null } }
            // A UserSettings parsed from an empty JSON object is the base for both copies below.
            val settings = JsonConverter.GSON.fromJson("{}", UserSettings::class.java)
            // isDeveloper is set false first and the number of calls is taken, so only a send
            // caused by the switch to true counts below.
            component.settingsManager.onSettingsUpdated(settings.copy(isDeveloper = false))
            val sent = calls.size
            component.settingsManager.onSettingsUpdated(settings.copy(isDeveloper = true))
            // Each later call is parsed; null arguments make the safe call yield null, so those
            // calls never match.
            waitFor { calls.drop(sent).any { (it.arguments as String?)?.let { JsonParser.parseString(it).asJsonObject["isDeveloper"].asBoolean } == true } }
        } finally {
            signInServer.close()
            System.clearProperty("passport.backend.url")
        }
    }

    @Test
    fun mainChannelAnswersTheAppParamsWithoutATokenWhenSignedOut() {
        // getExternalParams takes no arguments; its answer is a JSON string.
        val answer = engine.callFromDart("main_channel", "getExternalParams")

        // The main plugin must also be the station SDK's router.
        assertSame(component.mainPlugin, TankerSdk.router)
        val params = JsonParser.parseString(answer.value as String).asJsonObject
        // environment must equal the SDK's environment serialized with the same Gson, and a
        // signed-out app sends no token key at all.
        assertEquals(JsonConverter.GSON.toJsonTree(TankerSdk.environment), params["environment"])
        assertFalse(params.has("token"))
    }
}
