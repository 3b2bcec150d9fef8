package di

import ru.yandex.mobile.gasstations.data.map.MapPinImageUrlManager
import ru.yandex.mobile.gasstations.utils.flutter.FlutterModule

/**
 * The application's object graph, as the screens see it.
 */
interface AppComponent {
    fun launchStateHolder(): LaunchStateHolder

    /** The shared Flutter engine with the app's channel plugins, built on first use. */
    fun flutterModule(): FlutterModule

    /** Where the map's pin images come from. */
    fun pinImageUrlManager(): MapPinImageUrlManager
}
