/*
 * Defines a parcelable web view close callback for the card feature that reports an analytics
 * event on close.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.feature.webview.api.WebViewCloseCallback
import com.yandex.bank.sdk.api.YandexBankSdk
import kotlinx.parcelize.Parcelize

class CardFeatureModule {
    @Parcelize
    object CardBankBlockWebViewCloseCallback : WebViewCloseCallback {
        override fun onClose() {
            // Analytics comes from the SDK's global component because this stateless object has no
            // injected dependencies.
            YandexBankSdk.daggerSdkComponent.analytics().reporter
                .reportEvent("card.bank_block.support.close", null)
        }
    }
}
