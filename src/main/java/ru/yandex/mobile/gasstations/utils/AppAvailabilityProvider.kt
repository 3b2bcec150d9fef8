/*
 * Reports whether a store app is installed and can open a store page link. Each property is a Lazy
 * that runs its check on the first read of value and reuses that result afterwards. A check passes
 * only when the package lookup succeeds and a view intent for the link resolves inside that
 * package.
 */
package ru.yandex.mobile.gasstations.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import ru.yandex.mobile.gasstations.R

class AppAvailabilityProvider(
    private val context: Context
) {
    val isPlayMarketAvailable = lazy {
        isPackageInstalled("com.android.vending")
            && canOpenUrlInApp(context.getString(R.string.gas_review_url_google_play), "com.android.vending")
    }

    val isHuaweiAppGalleryAvailable = lazy {
        isPackageInstalled("com.huawei.appmarket")
            && canOpenUrlInApp("appmarket://details?id=ru.yandex.mobile.gasstations", "com.huawei.appmarket")
    }

    /**
     * A missing package makes getPackageInfo throw, and runCatching turns that into false.
     */
    private fun isPackageInstalled(packageName: String) = runCatching {
        context.packageManager.getPackageInfo(
            packageName,
            PackageManager.GET_ACTIVITIES
        )
    }.isSuccess

    private fun canOpenUrlInApp(url: String, packageName: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setPackage(packageName)
            .resolveActivity(context.packageManager) != null
}
