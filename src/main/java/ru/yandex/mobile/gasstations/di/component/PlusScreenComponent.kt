package ru.yandex.mobile.gasstations.di.component

import androidx.fragment.app.FragmentActivity
import com.google.android.play.core.assetpacks.v0
import graph.AppComponent
import graph.PlusComponent
import graph.PlusComponentBuilder
import graph.PlusComponentImpl
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.di.module.plus.PlusSdkModule
import ru.yandex.mobile.gasstations.view.plus.PlusHomeActivity

/**
 * Built lazily, so AppCore.component and this activity are read on first access, not when the
 * delegate is created.
 */
fun PlusHomeActivity.buildPlusComponent(): Lazy<PlusComponent> = lazy {
    val builder = PlusComponentBuilder()
    builder.dependencies = AppCore.component
    builder.activity = this
    v0.o(builder.dependencies, AppComponent::class.java)
    v0.o(builder.activity, FragmentActivity::class.java)
    PlusComponentImpl(PlusSdkModule(), builder.dependencies, builder.activity)
}
