package ru.yandex.mobile.gasstations.utils.flutter.plugins

import ru.elranor.android.sdk.navigator.TankerSdkEnvironment

/** Told when the station SDK's server environment changes. */
interface EnvironmentListener {
    fun onEnvironmentChanged(environment: TankerSdkEnvironment)
}
