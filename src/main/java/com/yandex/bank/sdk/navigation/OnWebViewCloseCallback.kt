/*
 * A WebViewCloseCallback that reports the limits_page.close analytics event when the web view
 * closes. It is Parcelable so it can be passed inside a Parcel; it has no state, so writing and
 * reading a single int is enough to rebuild it.
 */
package com.yandex.bank.sdk.navigation

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.feature.webview.api.WebViewCloseCallback
import com.yandex.bank.sdk.api.YandexBankSdk

internal class OnWebViewCloseCallback() : WebViewCloseCallback {
    override fun onClose() {
        YandexBankSdk
            .daggerSdkComponent
            .analytics()
            .reporter
            .reportEvent("limits_page.close", null)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OnWebViewCloseCallback> = OnWebViewCloseCallbackCreator()
    }

    internal class OnWebViewCloseCallbackCreator : Parcelable.Creator<OnWebViewCloseCallback> {
        override fun createFromParcel(parcel: Parcel): OnWebViewCloseCallback {
            // Consumes the int written by writeToParcel so the parcel position stays in step.
            parcel.readInt()
            return OnWebViewCloseCallback()
        }

        override fun newArray(size: Int): Array<OnWebViewCloseCallback?> {
            return arrayOfNulls(size)
        }
    }
}
