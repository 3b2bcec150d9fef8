/*
 * Opens a support feedback form in the web view. The form URL comes from support settings or a
 * fallback, and device, app, account, order and location details are added to it as query
 * parameters.
 */
package ru.elranor.android.sdk.navigator.view.views.support

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import android.os.Build
import android.os.Bundle
import ru.elranor.android.sdk.navigator.di.SdkComponent
import java.util.Locale
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.view.activities.WebActivity
import ru.elranor.utils.DeviceUtil

internal class SupportActivity : WebActivity() {

    companion object {
        private const val DEFAULT_URL = "https://support.example/promo/navi/feedback/app/form-benzin-app"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to DEFAULT_URL only when the settings return null.
        val url = (TankerSdk.sdkComponent as SdkComponent).settingsService
            .getSupportSettings().getFormUrl() ?: DEFAULT_URL
        val appId = applicationContext.packageName

        val orderId = intent.getStringExtra("KEY_ORDER_ID")

        // toHttpUrlOrNull gives null for text that is not an http or https URL, which leaves
        // supportLink null; OkHttp encodes each added value.
        val supportLink = url.toHttpUrlOrNull()
            ?.newBuilder()
            ?.apply {
                addQueryParameter("night_mode", TankerSdk.isDarkTheme.toString())
                addQueryParameter("locale", Locale.getDefault().country)
                addQueryParameter("manufacturer", Build.MANUFACTURER)
                addQueryParameter("platform", "Android ${Build.VERSION.CODENAME} ${Build.VERSION.RELEASE}")
                addQueryParameter("version", TankerSdk.deviceId)
                addQueryParameter("versionSdk", "SDK 3.84.0")
                addQueryParameter("model", DeviceUtil.deviceName)
                addQueryParameter("lang", DeviceUtil.languageCode)
                addQueryParameter("client_id", appId)
                // Optional values are added only when present, so an absent one leaves no
                // parameter at all.
                TankerSdk.clientId?.let { addQueryParameter("uuid", it) }
                AuthProviderImpl.account?.login?.let { addQueryParameter("username", it) }
                AuthProviderImpl.account?.uid?.toLong()?.let { addQueryParameter("uid", "$it") }
                orderId?.let {
                    addQueryParameter("order_id", it)
                    addQueryParameter("benzin", it)
                }
                val point = TankerSdk.currentPoint
                // Longitude comes before latitude.
                addQueryParameter("ll", "${point.lon},${point.lat}")
            }?.toString()

        supportLink?.let(webViewWrapper::loadUrl)

        // A URL that cannot be parsed closes the activity instead of leaving an empty page.
        if (supportLink == null) {
            finish()
        }
    }
}
