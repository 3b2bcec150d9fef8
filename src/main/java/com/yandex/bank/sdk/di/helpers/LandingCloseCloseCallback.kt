/*
 * A singleton web-view close callback that reports the "card_landing.close" analytics event when
 * closed. It is parcelable: writing stores one int marker, and reading consumes that int and
 * returns the same object, so the callback stays a singleton after unparceling.
 */
package com.yandex.bank.sdk.di.helpers

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.feature.webview.api.WebViewCloseCallback
import com.yandex.bank.sdk.api.YandexBankSdk

internal object LandingCloseCloseCallback : WebViewCloseCallback, Parcelable {
    override fun onClose() {
        YandexBankSdk.daggerSdkComponent.analytics().reporter.reportEvent("card_landing.close", null)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)

    @JvmField
    val CREATOR: Parcelable.Creator<LandingCloseCloseCallback> = object : Parcelable.Creator<LandingCloseCloseCallback> {
        override fun createFromParcel(source: Parcel): LandingCloseCloseCallback {
            // The int is read only to consume what writeToParcel wrote, and its value is ignored.
            source.readInt()
            return LandingCloseCloseCallback
        }

        override fun newArray(size: Int) = arrayOfNulls<LandingCloseCloseCallback>(size)
    }
}
