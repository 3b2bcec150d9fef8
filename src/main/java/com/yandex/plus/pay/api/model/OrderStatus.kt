/*
 * Represents a payment order's outcome as either success or an error carrying a PlusPayException.
 * Both cases implement Parcelable by hand, so a status can be written to and rebuilt from a
 * Parcel.
 */
package com.yandex.plus.pay.api.model

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.pay.api.exception.PlusPayException

public sealed class OrderStatus : Parcelable {

    public object Success : OrderStatus() {

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Writes a marker int that createFromParcel below reads and discards, so reading
            // consumes exactly what was written.
            out.writeInt(1)
        }

        override fun describeContents(): Int = 0

        @JvmField
        val CREATOR: Parcelable.Creator<Success> = object : Parcelable.Creator<Success> {
            override fun createFromParcel(parcel: Parcel): Success {
                parcel.readInt()
                // Success is a singleton object, so the existing instance is returned rather than
                // a new one.
                return Success
            }

            override fun newArray(size: Int): Array<Success?> = arrayOfNulls(size)
        }
    }

    public data class Error(val exception: PlusPayException) : OrderStatus() {

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The exception is written with Java serialization, and the CREATOR casts the value it
            // reads back to PlusPayException.
            out.writeSerializable(exception)
        }

        override fun describeContents(): Int = 0

        public companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Error> = object : Parcelable.Creator<Error> {
                override fun createFromParcel(parcel: Parcel): Error =
                    Error(exception = parcel.readSerializable() as PlusPayException)

                override fun newArray(size: Int): Array<Error?> = arrayOfNulls(size)
            }
        }
    }
}
