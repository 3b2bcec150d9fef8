/*
 * Models the outcome of a bank selection as either a chosen bank or a close action. Each variant
 * can wrap itself in a Bundle under one shared key. Success writes only the bank entity's
 * contents. Close writes a placeholder int that its creator consumes before returning the
 * singleton.
 */
package com.yandex.bank.feature.transfer.api

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

sealed interface TransferBankSelectionResult : Parcelable {

    fun toBundle(): Bundle

    data class Success(val bank: TransferSelectedBankEntity) : TransferBankSelectionResult {

        override fun toBundle(): Bundle {
            val bundle = Bundle()
            // Both variants use the same "TransferResult" key, so a reader fetches one parcelable
            // and then checks its subtype.
            bundle.putParcelable("TransferResult", this)
            return bundle
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // No tag precedes the bank's fields, so only Success's creator can read this layout
            // back.
            bank.writeToParcel(parcel, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Success> = object : Parcelable.Creator<Success> {

                override fun createFromParcel(parcel: Parcel): Success {
                    return Success(TransferSelectedBankEntity.CREATOR.createFromParcel(parcel))
                }

                override fun newArray(size: Int): Array<Success?> = arrayOfNulls(size)
            }
        }
    }

    object Close : TransferBankSelectionResult {

        override fun toBundle(): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("TransferResult", this)
            return bundle
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Close> = object : Parcelable.Creator<Close> {

            override fun createFromParcel(parcel: Parcel): Close {
                // The int is read just to keep the parcel position in step with writeToParcel.
                // Returning the object keeps Close a single instance after unparcelling.
                parcel.readInt()
                return Close
            }

            override fun newArray(size: Int): Array<Close?> = arrayOfNulls(size)
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
