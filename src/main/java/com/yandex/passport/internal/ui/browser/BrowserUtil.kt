/*
 * Builds intents and URIs for browser-based and social login flows, and queries the PackageManager
 * for web-link handlers. Social intents always target SocialBrowserActivity and carry the URI plus
 * target-package extras. The custom schemes are derived from the host app's package name, so each
 * app gets its own scheme. Browser detection resolves a sample https link and compares the
 * resolved package against the Yandex entries of SupportedBrowser.
 */
package com.yandex.passport.internal.ui.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object BrowserUtil {

    /** Browsers recognised by their package names */
    enum class SupportedBrowser(val packageName: String) {
        YA_BRO("com.yandex.browser"),

        YA_BRO_BETA("com.yandex.browser.beta"),

        YA_BRO_ALPHA("com.yandex.browser.alpha"),

        YA_SEARCHAPP("com.yandex.searchapp"),

        YA_SEARCHAPP_BETA("com.yandex.searchapp.beta"),

        YA_START("ru.yandex.searchplugin"),

        YA_START_BETA("ru.yandex.searchplugin.beta"),

        CHROME("com.android.chrome"),

        CHROME_BETA("com.android.chrome.beta"),

        CHROME_DEV("com.android.chrome.dev"),

        FIREFOX("org.mozilla.firefox"),

        HUAWEI("com.huawei.browser"),

        OPERA("com.opera.browser"),

        SAMSUNG("com.sec.android.app.sbrowser");

        companion object
    }

    fun createBrowserIntent(context: Context, uri: Uri): Intent {
        // A plain browser intent is a social intent with no target package and the skip flag set
        // to false.
        return createSocialBrowserIntent(context, uri, null, false)
    }

    fun createSocialBrowserIntent(
        context: Context, uri: Uri, targetPackageName: String?, skipSettingTargetPackageName: Boolean
    ): Intent {
        return Intent(context, SocialBrowserActivity::class.java).apply {
            data = uri
            // The extra is put even when targetPackageName is null, so the key is present with a
            // null value.
            putExtra("target-package-name", targetPackageName)
            putExtra("skip-setting-target-package-name", skipSettingTargetPackageName)
        }
    }

    fun getSocialBrowserScheme(context: Context): String {
        return String.format(
            "%s.%s://%s/",
            context.packageName, "passport", "social"
        )
    }

    fun createAuthUri(context: Context): Uri {
        return Uri.Builder().scheme(
            context.packageName + ".passport"
        ).authority("n2b_auth").build()
    }

    /**
     * Opens [url] with a view intent in a new task.
     */
    fun openUrl(activity: Activity, url: String) {
        var intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        )
        // NEW_TASK lets the viewer open in its own task instead of the caller's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    /**
     * Checks whether the activity resolved for a web link belongs to one of the Yandex browsers.
     */
    fun isSupportedBrowserInstalled(manager: PackageManager): Boolean {
        // Only the Yandex browsers count here; Chrome, Firefox and the other entries are left out.
        val supportedPackageNames = setOf(
            SupportedBrowser.YA_BRO,
            SupportedBrowser.YA_BRO_BETA,
            SupportedBrowser.YA_BRO_ALPHA,
            SupportedBrowser.YA_SEARCHAPP,
            SupportedBrowser.YA_SEARCHAPP_BETA,
            SupportedBrowser.YA_START,
            SupportedBrowser.YA_START_BETA,
        )
            .map { it.packageName }
            .toSet()
        if (supportedPackageNames.isEmpty()) {
            return false
        }
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://portal.example/")
        )
        // With MATCH_DEFAULT_ONLY and no default browser chosen, the resolver may return the
        // system chooser, whose package is not in the set, so the result is false.
        val flags = PackageManager.MATCH_DEFAULT_ONLY
        val packageName = manager.resolveActivity(intent, flags)?.activityInfo?.packageName
        // A null package means nothing resolved the link, which also gives false.
        return packageName != null && supportedPackageNames.any { it == packageName }
    }

    /** True when nothing on the device opens a web link. */
    fun hasNoBrowser(manager: PackageManager): Boolean =
        manager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/")), 0) == null
}
