package ru.yandex.mobile.gasstations.utils.flutter

import android.os.Looper
import dependencies.AppDependencies
import di.AppComponentImpl
import flutter.callFromDart
import flutter.callsToDart
import io.appmetrica.analytics.ReportLog
import io.flutter.embedding.engine.FlutterEngine
import kotlinx.coroutines.flow.launchIn
import ld1.MetricaPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plugins.FilterPlugin
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.waitFor
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.yandex.mobile.gasstations.services.metrica.AppLogger
import ru.yandex.mobile.gasstations.utils.flutter.plugins.AuthPlugin
import ru.yandex.mobile.gasstations.utils.flutter.plugins.MainPlugin
import com.google.gson.JsonParser
import ru.elranor.android.sdk.navigator.data.local.JsonConverter

@RunWith(RobolectricTestRunner::class)
class FlutterPluginsTest {
    private val component = AppDependencies.appComponent() as AppComponentImpl
    private val engine = FlutterEngine(RuntimeEnvironment.getApplication())

    @Test
    fun metricaEventsFromDartAreReportedAndMalformedOnesRefused() {
        engine.plugins.add(MetricaPlugin(MetricaPlugin.Reporter(AppLogger()), component.applicationScope))

        val reported = engine.callFromDart("metrica_channel", "report_event", """{"name": "order_opened", "params": {"station": "st1"}}""")
        val malformed = engine.callFromDart("metrica_channel", "report_event", "{")

        assertEquals("success", reported.kind)
        val entry = ReportLog.entries.last { it.kind == "event" }
        assertEquals("order_opened" to mapOf("station" to "st1"), entry.name to entry.value)
        assertEquals("invalid_event", malformed.value)
    }

    @Test
    fun filterConfigFromDartIsKeptInTheStationSdkSettings() {
        TankerSdk.applicationContext = RuntimeEnvironment.getApplication()
        TankerSdk.sdkComponent = SdkComponent(TankerSdk.applicationContext)
        engine.plugins.add(FilterPlugin(component.applicationScope))

        val answer = engine.callFromDart("filter_channel", "update_filter_config", """{"id": "f1", "title": "Diesel", "layerType": 2}""")

        assertEquals("success", answer.kind)
        assertEquals("Diesel", TankerSdk.settings.getFilter()?.title)
        assertEquals(2, TankerSdk.settings.getFilter()?.layerType)
    }

    @Test
    fun signedOutStateReachesDartAsNull() {
        val calls = engine.callsToDart("auth_channel")
        engine.plugins.add(AuthPlugin(component.authManager(), component.applicationScope, component.userSettingsProvider, component.settingsManager))

        component.authManager().initialize().launchIn(component.applicationScope)
        // The auth state comes from a background thread.
        waitFor { calls.isNotEmpty() }

        assertEquals("on_auth_state_changed", calls.single().method)
        assertNull(calls.single().arguments)
    }

    @Test
    fun mainChannelSendsTheAppParamsOnAttachWithoutATokenWhenSignedOut() {
        val calls = engine.callsToDart("main_channel")
        val plugin = MainPlugin(component.appInitializer, component.applicationScope, component.authManager(), component.metrica)
        engine.plugins.add(plugin)
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(plugin, TankerSdk.router)
        val params = JsonParser.parseString(calls.first { it.method == "getExternalParams" }.arguments as String).asJsonObject
        assertEquals(JsonConverter.GSON.toJsonTree(TankerSdk.environment), params["environment"])
        assertFalse(params.has("token"))
    }
}
