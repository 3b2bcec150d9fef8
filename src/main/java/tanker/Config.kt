package tanker

import ru.elranor.android.sdk.navigator.TankerSdkCountry
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.api.TankerLocale
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount

/** The station SDK's settings for one sign-in state, applied together by AppInitializer. */
data class Config(
    val account: TankerSdkAccount?,
    val environment: TankerSdkEnvironment,
    val country: TankerSdkCountry,
    val locale: TankerLocale,
    val experiments: Map<String, String>,
    val isDebugMode: Boolean,
    val isLoggingEnabled: Boolean,
)
