package ru.yandex.mobile.gasstations.view.flutter

import dependencies.AppDependencies
import flutter.callsToDart
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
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
        val navigation = engine.callsToDart("navigation_channel")
        val routes = engine.callsToDart("flutter/navigation")

        val intent = FlutterRoutes.EvacuatorScreen("o1", false).createIntent(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(FlutterActivity::class.java, intent).setup()

        assertEquals("main", engine.dartExecutor.entrypoint?.dartEntrypointFunctionName)
        assertSame(engine, FlutterEngineCache.getInstance().get("ID_TANKER_ENGINE"))
        assertEquals(listOf("clear_navigation_stack"), navigation.map { it.method })
        assertEquals("pushRoute" to "yandexgasstations://evacuator?needRestore=false&orderId=o1", routes.single().let { it.method to it.arguments })
    }
}
