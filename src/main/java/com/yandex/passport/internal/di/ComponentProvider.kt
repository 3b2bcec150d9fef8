package com.yandex.passport.internal.di

import com.yandex.passport.internal.PassportInitialization

/** Where screens made by the platform find the SDK's process component. */
object ComponentProvider {
    fun getPassportProcessGlobalComponent() = PassportInitialization.getComponent()

    fun get() = getPassportProcessGlobalComponent()
}
