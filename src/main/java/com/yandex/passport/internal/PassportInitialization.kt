package com.yandex.passport.internal

import android.content.Context
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.properties.PassportProperties

/** Configures the SDK once a process, with the application's properties. */
object PassportInitialization {

    @Volatile
    private var component: PassportProcessGlobalComponent? = null

    /** A second call for the same application changes nothing: the first properties stay. */
    @Synchronized
    fun initialize(context: Context, properties: PassportProperties) {
        if (component?.applicationContext !== context.applicationContext) {
            component = PassportProcessGlobalComponent(context.applicationContext, properties)
        }
    }

    val isInitialized: Boolean get() = component != null

    fun getComponent(): PassportProcessGlobalComponent =
        component ?: throw IllegalStateException("Passport is not initialized: call PassportInitialization.initialize")
}
