package com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation

import android.os.Parcel
import android.os.Parcelable

/** A receiver's middle name as the requisites form took it: its [value], or that the receiver has none ([isMissing]). */
data class MiddleNameEntity(val value: String?, val isMissing: Boolean) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(value)
        out.writeInt(if (isMissing) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MiddleNameEntity> {
            override fun createFromParcel(parcel: Parcel) = MiddleNameEntity(parcel.readString(), parcel.readInt() == 1)

            override fun newArray(size: Int) = arrayOfNulls<MiddleNameEntity>(size)
        }
    }
}
