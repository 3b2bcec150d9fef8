/*
 * Carries the payment auth URL, the context id and the target package names across Android
 * parcels, and exposes the first two through PassportPaymentAuthArguments. writeToParcel and
 * createFromParcel use one order: two strings, then the string list.
 */
package com.yandex.passport.internal.network.response

import android.os.Parcel
import android.os.Parcelable

import com.yandex.passport.api.PassportPaymentAuthArguments

class PaymentAuthArguments(
    override val paymentAuthUrl: String,
    override val paymentAuthContextId: String,
    val targetPackageNames: List<String>
) : Parcelable, PassportPaymentAuthArguments {

    companion object Companion {

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentAuthArguments> = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(paymentAuthUrl)
        out.writeString(paymentAuthContextId)
        out.writeStringList(targetPackageNames)
    }

    class Creator : Parcelable.Creator<PaymentAuthArguments> {

        /**
         * The !! asserts reject nulls read from the parcel, so a missing value fails here with a
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): PaymentAuthArguments {
            return PaymentAuthArguments(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<PaymentAuthArguments?> = arrayOfNulls(size)
    }
}
