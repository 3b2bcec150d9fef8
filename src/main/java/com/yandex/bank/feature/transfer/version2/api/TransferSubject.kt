/*
 * Defines the closed set of transfer targets, Self and Phone, each a Parcelable that writes its
 * strings in declaration order and rebuilds itself through its own CREATOR. When a subject sits
 * inside another parcel through writeParcelable, the class name written ahead of it lets
 * readParcelable pick the matching CREATOR.
 */
package com.yandex.bank.feature.transfer.version2.api

import android.os.Parcel
import android.os.Parcelable

sealed interface TransferSubject : Parcelable {
    data class Self(
        val agreementId: String
    ) : TransferSubject {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(agreementId)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Self> = object : Parcelable.Creator<Self> {

                // The !! holds because agreementId has a non-null type and was written from a real
                // string.
                override fun createFromParcel(inParcel: Parcel) =
                    Self(
                        agreementId = inParcel.readString()!!
                    )

                override fun newArray(size: Int) = arrayOfNulls<Self?>(size)
            }
        }
    }

    data class Phone(
        val phone: String,
        val bankId: String
    ) : TransferSubject {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(phone)
            out.writeString(bankId)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Phone> = object : Parcelable.Creator<Phone> {

                // Reads phone before bankId to match the write order. Swapping either side would
                // silently exchange the two values.
                override fun createFromParcel(inParcel: Parcel) =
                    Phone(
                        phone = inParcel.readString()!!,
                        bankId = inParcel.readString()!!
                    )

                override fun newArray(size: Int) = arrayOfNulls<Phone?>(size)
            }
        }
    }
}
