/*
 * Internal serializable record of device identifiers, app version, two flags and an environment;
 * only the flags and environment are non-null.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment

internal data class ExternalEnvironmentData(
    val deviceId: String?,
    val uuid: String?,
    val isRunningInYaAuto: Boolean,
    val debugTaximeterMode: Boolean,
    val versionApp: String?,
    val environment: TankerSdkEnvironment
) : Serializable
