package q71

import ru.elranor.android.sdk.navigator.TankerSdkEnvironment

/** Told when the station SDK's server environment changes. */
interface EnvironmentListener {
    fun onEnvironmentChanged(environment: TankerSdkEnvironment)
}
