package ru.yandex.mobile.gasstations.di.component.main

import androidx.fragment.app.FragmentActivity
import com.google.android.play.core.assetpacks.v0
import graph.AppComponent
import ru.yandex.mobile.gasstations.di.component.main.MainComponent
import maingraph.MainComponentBuilder
import maingraph.MainComponentImpl
import modules.MainModule
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.di.module.plus.PlusSdkModule
import ru.yandex.mobile.gasstations.view.main.MainActivity
import ru.yandex.mobile.gasstations.view.main.MainRouter

/**
 * Lazy, so mainRouter and intent are read on first access rather than at delegate creation.
 */
internal fun MainActivity.buildMainComponent(): Lazy<MainComponent> = lazy {
    val builder = MainComponentBuilder()
    builder.router = mainRouter
    builder.dependencies = AppCore.component
    builder.activity = this
    // runCatching turns any exception from reading intent data into a null url instead of failing
    // component creation.
    builder.url = runCatching { intent.data?.toString() }.getOrNull()
    v0.o(builder.dependencies, AppComponent::class.java)
    v0.o(builder.router, MainRouter::class.java)
    v0.o(builder.activity, FragmentActivity::class.java)

    val component = MainComponentImpl(
            MainModule(),
            PlusSdkModule(),
            builder.dependencies,
            builder.router,
            builder.activity,
            builder.url
    )

    component
}
