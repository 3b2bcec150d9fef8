package ru.elranor.android.sdk.navigator.view.views.support

import a51.p_2
import android.os.Build
import android.os.Bundle
import config.AppConfigService
import di.SdkComponent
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
        // Only a null form URL falls back to the default; a blank one is used as is.
        val url = (TankerSdk.sdkComponent as SdkComponent).settingsProvider()
            .supportSettings().formUrl ?: DEFAULT_URL
        val appId = applicationContext.packageName

        val orderId = intent.getStringExtra("KEY_ORDER_ID")

        // If the URL does not parse, the chain yields null and the activity finishes without
        // loading anything.
        val supportLink = p_2.k.e(url)
            ?.g()
            ?.apply {
                d("night_mode", TankerSdk.isDarkTheme.toString())
                d("locale", Locale.getDefault().country)
                d("manufacturer", Build.MANUFACTURER)
                d("platform", "Android ${Build.VERSION.CODENAME} ${Build.VERSION.RELEASE}")
                // The "version" key carries the device id.
                d("version", TankerSdk.deviceId)
                d("versionSdk", "SDK 3.84.0")
                d("model", DeviceUtil.deviceName())
                d("lang", AppConfigService.language)
                d("client_id", appId)
                TankerSdk.clientId?.let { d("uuid", it) }
                AuthProviderImpl.account?.login?.let { d("username", it) }
                AuthProviderImpl.account?.uid?.toLong()?.let { d("uid", "$it") }
                // The order id is sent under two keys.
                orderId?.let {
                    d("order_id", it)
                    d("benzin", it)
                }
                val point = TankerSdk.currentPoint
                // Longitude comes before latitude.
                d("ll", "${point.lon},${point.lat}")
            }?.toString()

        supportLink?.let(webViewWrapper::loadUrl)

        if (supportLink == null) {
            finish()
        }
    }
}
