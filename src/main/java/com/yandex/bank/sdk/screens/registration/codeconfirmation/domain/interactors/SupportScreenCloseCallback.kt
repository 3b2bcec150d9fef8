/*
 * Reports a fixed support-close analytics event with no parameters whenever onClose is called;
 * @Parcelize makes the callback Parcelable, so it can be stored in a Bundle.
 */
package com.yandex.bank.sdk.screens.registration.codeconfirmation.domain.interactors

import com.yandex.bank.feature.webview.api.WebViewCloseCallback
import com.yandex.bank.sdk.api.YandexBankSdk
import kotlinx.parcelize.Parcelize

@Parcelize
internal class SupportScreenCloseCallback(): WebViewCloseCallback {
    override fun onClose() {
        YandexBankSdk.daggerSdkComponent.analytics().reporter.reportEvent(
            "registration.phone.confirmation_code.support.close",
            null
        )
    }
}
