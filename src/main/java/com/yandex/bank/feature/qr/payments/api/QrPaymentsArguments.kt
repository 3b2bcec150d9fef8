/*
 * Carries a QR link as screen parameters and moves it through a Parcel by hand: writeToParcel
 * writes the single string, and the CREATOR, which Android finds through the static field, reads
 * it back.
 */
package com.yandex.bank.feature.qr.payments.api

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.navigation.ScreenParams

data class QrPaymentsArguments(
    val qrLink: String
) : ScreenParams {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(qrLink)
    }

    companion object {
        @JvmField
        val CREATOR = QrPaymentsArgumentsCreator()
    }

    class QrPaymentsArgumentsCreator : Parcelable.Creator<QrPaymentsArguments> {

        override fun createFromParcel(parcel: Parcel): QrPaymentsArguments {
            // readString is asserted non-null, so a parcel with no string at this position throws
            // instead of producing a link.
            return QrPaymentsArguments(
                qrLink = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<QrPaymentsArguments?> {
            return arrayOfNulls(size)
        }
    }
}
