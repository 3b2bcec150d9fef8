/*
 * Creates one Flutter engine on construction, attaches the plugins, starts the Dart main
 * entrypoint from the app bundle and puts the engine in the global engine cache under a fixed id.
 * If the engine constructor throws, the error goes to the logger, engine stays null, and no
 * plugins, entrypoint or cache entry are set up.
 */
package ru.yandex.mobile.gasstations.utils.flutter

import android.content.Context
import logging.ILogger as Logger
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.platform.PlatformViewsController
import ru.yandex.mobile.gasstations.utils.flutter.plugins.MetricaPlugin
import ru.yandex.mobile.gasstations.utils.flutter.plugins.NavigationPlugin
import ru.brarinor.flutter_yandex_mapkit.MapkitPlugin as MapPlugin
import ru.yandex.mobile.gasstations.utils.flutter.plugins.AuthPlugin
import ru.yandex.mobile.gasstations.utils.flutter.plugins.MainPlugin
import ru.yandex.mobile.gasstations.utils.flutter.plugins.payment.PaymentPlugin
import ru.yandex.yx_payment.YxPaymentPlugin

class FlutterModule internal constructor(
    context: Context,
    mainPlugin: MainPlugin,
    metricaPlugin: MetricaPlugin,
    authPlugin: AuthPlugin,
    mapPlugin: MapPlugin,
    paymentPlugin: PaymentPlugin,
    logger: Logger,
    val navigationPlugin: NavigationPlugin,
) {

    /**
     * Lazy, but first read inside init, so the list, including a new YxPaymentPlugin, is built
     * during construction.
     */
    private val plugins by lazy {
        listOf(
            mainPlugin, metricaPlugin, authPlugin, mapPlugin, paymentPlugin, navigationPlugin, YxPaymentPlugin()
        )
    }
    var engine: FlutterEngine? = null

    init {
        runCatching {
            FlutterEngine(
                context, PlatformViewsController(), null, true, false
            )
        }.onFailure {
            // Only the engine constructor is guarded; the report gets the exception's class name
            // as its first argument.
            logger.reportError(it::class.java.name, it)
        }.getOrNull()?.let { engine ->
            this.engine = engine
            plugins.forEach { plugin ->
                this.engine?.plugins?.add(plugin)
            }
            // The default entrypoint needs an initialized loader to resolve the app bundle path.
            val flutterLoader = FlutterInjector.instance().flutterLoader()
            if (!flutterLoader.initialized()) {
                // This throw is outside runCatching, so it escapes the constructor after engine
                // and plugins are already set.
                throw AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.")
            }
            engine.dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint(
                    flutterLoader.findAppBundlePath(),
                    "main",
                )
            )
            // Cached only after the entrypoint has started, so a lookup by this id gets an engine
            // already executing main.
            FlutterEngineCache.getInstance().put("ID_TANKER_ENGINE", engine)
        }
    }
}
