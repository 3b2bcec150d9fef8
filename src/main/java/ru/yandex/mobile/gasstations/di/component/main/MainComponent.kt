/*
 * Builds the main screen's graph lazily from the app graph, the activity's router, the activity
 * and the URL it was opened with, and declares what that graph injects.
 */
package ru.yandex.mobile.gasstations.di.component.main

import androidx.fragment.app.FragmentActivity
import di.AppComponent
import maingraph.MainComponentBuilder
import maingraph.MainComponentImpl
import maingraph.PricesFilterComponent
import modules.MainModule
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.view.main.BottomView
import ru.yandex.mobile.gasstations.view.main.MainActivity
import ru.yandex.mobile.gasstations.view.main.MainRouter

internal fun MainActivity.buildMainComponent(): Lazy<MainComponent> = lazy {
    val builder = MainComponentBuilder()
    builder.router = mainRouter
    builder.dependencies = AppCore.component
    builder.activity = this
    // The intent's data URI becomes the start URL; if there is none, or reading it throws, the URL
    // is null and is passed on as is.
    builder.url = runCatching { intent.data?.toString() }.getOrNull()
    // Only the three required values are checked; a missing one throws IllegalStateException
    // naming its type, while url may stay null.
    val dependencies = checkNotNull(builder.dependencies) { "${AppComponent::class.java.canonicalName} must be set" }
    val router = checkNotNull(builder.router) { "${MainRouter::class.java.canonicalName} must be set" }
    val activity = checkNotNull(builder.activity) { "${FragmentActivity::class.java.canonicalName} must be set" }

    val component = MainComponentImpl(
            MainModule(),
            dependencies,
            router,
            activity,
            builder.url
    )

    component
}

/** The main screen's object graph: it fills the injected fields of the screen and its bottom view. */
interface MainComponent {
    fun inject(activity: MainActivity)
    fun inject(view: BottomView)

    /** The price filter sheet's graph. */
    fun pricesBuilder(): PricesFilterComponent.Builder
}
