/*
 * Wraps an optional markup string so it can be sent in a Parcel; that single nullable string is
 * the only value written and read.
 */
package com.yandex.payment.sdk.core.data

import android.os.Parcel
import android.os.Parcelable

class PaymethodMarkup(
    val markup: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(markup)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymethodMarkup> {

            override fun createFromParcel(parcel: Parcel): PaymethodMarkup {
                // Reads back the one string that writeToParcel wrote, and a null markup comes back
                // as null.
                return PaymethodMarkup(parcel.readString())
            }

            override fun newArray(size: Int): Array<PaymethodMarkup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
