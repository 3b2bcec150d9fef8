/*
 * Carries an optional agreement id as a Parcelable so it can be handed between Android components.
 * The single nullable string is the whole parcel format.
 */
package com.yandex.bank.feature.transfer.api

import android.os.Parcel
import android.os.Parcelable

data class TransferArguments(
    val agreementId: String?
) : Parcelable {

    override fun writeToParcel(
        out: Parcel,
        flags: Int
    ) {
        out.writeString(agreementId)
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TransferArguments> =
            object : Parcelable.Creator<TransferArguments> {
                override fun createFromParcel(source: Parcel): TransferArguments {
                    // readString gives back null when null was written, so an absent agreement id
                    // survives the round trip.
                    return TransferArguments(source.readString())
                }

                override fun newArray(size: Int): Array<TransferArguments?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
