/*
 * Defines the info screens' graph and builds it lazily for the info activity from the app graph,
 * the activity's router and the application context.
 */
package ru.yandex.mobile.gasstations.di.component.info

import dependencies.AppDependencies.appComponent
import di.AppComponent
import infograph.AboutAppComponentFactory
import navigation.Router
import infograph.InfoComponentImpl
import ru.yandex.mobile.gasstations.view.info.InfoActivity

/** The info screens' graph: the app's graph and the info activity's router. */
interface InfoComponent {
    val appComponent: AppComponent
    val router: Router

    fun aboutAppComponentFactory(): AboutAppComponentFactory
}

/**
 * The router and context are read when the Lazy is first read, not when this function is called.
 */
internal fun InfoActivity.buildInfoComponent(): Lazy<InfoComponent> = lazy {
    InfoComponentImpl(
            appComponent(),
            router,
            applicationContext
    )
}
