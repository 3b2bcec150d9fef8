/*
 * Bundles session, device, version, environment and theme values into one Serializable data class
 * with default app name and version strings.
 */
package ru.yandex.mobile.gasstations.view.flutter

import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FlutterParams(
    val token: String?,
    val deviceId: String?,
    val uuid: String?,
    val versionApp: String? = "3.42.1 (31054)",
    val environment: TankerSdkEnvironment,
    val appName: String = "ru.yandex.mobile.gasstations",
    val deviceName: String,
    val versionSdk: String = "Android SDK 3.84.0",
    val theme: Theme,
) : Serializable {
    /**
     * Gson writes these constants as "dark" and "light"; Java serialization still uses the
     * constant names.
     */
    enum class Theme {
        @SerializedName("dark")
        Dark,

        @SerializedName("light")
        Light
    }
}
