/*
 * Reports a fixed analytics event through the SDK's Dagger component when the support web view
 * closes. It is Parcelable so it can travel with the web view, but it has no state to save. Its
 * parcel therefore holds one int that is written and then read back and discarded.
 */
package com.yandex.bank.sdk.screens.registration.codeconfirmation.domain.interactors

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.feature.webview.api.WebViewCloseCallback
import com.yandex.bank.sdk.api.YandexBankSdk

internal class ChangePhoneSupportScreenCloseCallback : WebViewCloseCallback {

    override fun onClose() {
        YandexBankSdk.daggerSdkComponent.analytics().reporter
            .reportEvent("change_phone.confirmation_code.support.close", null)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // createFromParcel reads exactly one int, so this single write must stay in step with that
        // read.
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChangePhoneSupportScreenCloseCallback> = ParcelCreator()
    }

    private class ParcelCreator : Parcelable.Creator<ChangePhoneSupportScreenCloseCallback> {
        override fun createFromParcel(parcel: Parcel): ChangePhoneSupportScreenCloseCallback {
            parcel.readInt()
            return ChangePhoneSupportScreenCloseCallback()
        }

        override fun newArray(size: Int): Array<ChangePhoneSupportScreenCloseCallback?> {
            return arrayOfNulls(size)
        }
    }
}
