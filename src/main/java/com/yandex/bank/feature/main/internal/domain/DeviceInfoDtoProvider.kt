/*
 * Assembles a DeviceInfoDto from system display metrics, the device model and app identifiers
 * taken from MainOffersDataProvider.
 */
package com.yandex.bank.feature.main.internal.domain

import android.content.res.Resources
import android.os.Build
import com.yandex.bank.feature.main.internal.data.network.dto.DeviceInfoDto
import com.yandex.bank.feature.main.internal.data.network.dto.ScreenResolution
import mainscreen.MainOffersDataProvider

internal class DeviceInfoDtoProvider(
    private val mainOffersDataProvider: MainOffersDataProvider
) {

    suspend fun getDeviceInfoDto(): DeviceInfoDto {
        // Resources.getSystem() is not tied to an activity, so these figures describe the system
        // display rather than a particular window.
        val metrics = Resources.getSystem().displayMetrics
        val configuration = Resources.getSystem().configuration
        val deviceModel = Build.MODEL
        // Each dimension pairs the dp size from configuration with the raw pixel count. For
        // example, 360 dp pairs with 1080 px at density 3.
        val screenWidthDp = ScreenResolution(
            dpValue = configuration.screenWidthDp,
            pixelValue = metrics.widthPixels
        )
        val screenHeightDp = ScreenResolution(
            dpValue = configuration.screenHeightDp,
            pixelValue = metrics.heightPixels
        )
        val osName = "android"
        // A missing app version or install id becomes an empty string instead of null.
        val appVersion = mainOffersDataProvider.getAppVersion().orEmpty()
        val appId = mainOffersDataProvider.getAppInstallId().orEmpty()

        return DeviceInfoDto(
            deviceModel = deviceModel,
            screenWidthDp = screenWidthDp,
            screenHeightDp = screenHeightDp,
            osName = osName,
            appVersion = appVersion,
            appInstallationId = appId
        )
    }
}
