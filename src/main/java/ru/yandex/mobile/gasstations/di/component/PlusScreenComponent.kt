/*
 * Builds the Plus screen's object graph lazily from the app-wide component and the activity
 * itself, so nothing is created until the returned Lazy is first read.
 */
package ru.yandex.mobile.gasstations.di.component

import androidx.fragment.app.FragmentActivity
import di.AppComponent
import graph.PlusComponent
import graph.PlusComponentBuilder
import graph.PlusComponentImpl
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.di.module.plus.PlusSdkModule
import ru.yandex.mobile.gasstations.view.plus.PlusHomeActivity

fun PlusHomeActivity.buildPlusComponent(): Lazy<PlusComponent> = lazy {
    val builder = PlusComponentBuilder()
    builder.dependencies = AppCore.component
    builder.activity = this
    // A null dependency stops the build with an IllegalStateException naming the missing type,
    // before the module is created.
    val dependencies = checkNotNull(builder.dependencies) { "${AppComponent::class.java.canonicalName} must be set" }
    val activity = checkNotNull(builder.activity) { "${FragmentActivity::class.java.canonicalName} must be set" }
    PlusComponentImpl(PlusSdkModule(), dependencies, activity)
}
