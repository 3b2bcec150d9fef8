/*
 * Parcels one state string by hand; CREATOR reads back exactly what writeToParcel wrote.
 */
package com.yandex.bank.sdk.api.pro.entities

import android.os.Parcel
import android.os.Parcelable

data class YandexBankProSdkTrackId(val state: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(state)
    }

    companion object CREATOR : Parcelable.Creator<YandexBankProSdkTrackId> {
        /**
         * The non-null assertion holds because writeToParcel always writes a non-null string.
         */
        override fun createFromParcel(parcel: Parcel) = YandexBankProSdkTrackId(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<YandexBankProSdkTrackId>(size)
    }
}
