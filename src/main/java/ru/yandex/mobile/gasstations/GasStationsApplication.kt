package ru.yandex.mobile.gasstations

import android.app.Application
import dependencies.AppDependencies
import di.AppComponentImpl

/**
 * The Application the manifest names: builds the app's object graph, runs the initializers and
 * then marks the launch state ready.
 */
class GasStationsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val component = AppComponentImpl(this)
        AppDependencies.init(component)
        component.launchStateHolder().onReady()
    }
}
