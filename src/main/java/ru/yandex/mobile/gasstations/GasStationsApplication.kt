package ru.yandex.mobile.gasstations

import android.app.Application
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import dependencies.AppDependencies
import di.AppComponentImpl
import ru.yandex.mobile.gasstations.utils.NightModeManagerProvider
import ru.yandex.mobile.gasstations.utils.NightModeManagerProvider.NightMode
import ru.yandex.mobile.gasstations.utils.glide.GasStationsGlideModule

/**
 * The Application the manifest names: builds the app's object graph, runs the initializers and
 * then marks the launch state ready.
 */
class GasStationsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // No generated Glide module here: the app's module is applied by hand.
        Glide.init(this, GlideBuilder().also { GasStationsGlideModule().applyOptions(this, it) })
        val component = AppComponentImpl(this)
        AppDependencies.init(component)
        AppCore.component = component
        AppCore.settingsManager = component.settingsManager
        AppCore.locationManager = component.locationManager
        // The night mode chosen in the side menu, as NightModeManagerProvider.setNightMode stored it.
        val settings = component.userSettingsProvider
        if (settings.preferences.contains("settings_night_mode")) {
            NightModeManagerProvider(this, settings).setNightMode(NightMode.fromInt(settings.preferences.getInt("settings_night_mode", 0)))
        }
        // Building Metrica starts AppMetrica and the push service.
        component.metrica
        component.passportInitializer.initialize()
        component.appInitializer.initialize()
        // The embedded SDKs' sign-in requests go to the app's login from the start.
        component.loginRequestManager
        component.launchStateHolder().onReady()
    }
}
