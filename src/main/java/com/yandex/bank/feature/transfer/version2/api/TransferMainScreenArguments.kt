/*
 * Holds the arguments for the transfer main screen and writes them into a Parcel by hand. Because
 * of that, writeToParcel and CREATOR must handle the same fields in the same order: direction
 * name, agreement id, subject, then scenario.
 */
package com.yandex.bank.feature.transfer.version2.api

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.navigation.ScreenParams

data class TransferMainScreenArguments(
    val direction: TransferDirection,
    val agreementId: String?,
    val subject: TransferSubject?,
    val scenario: Scenario?
) : ScreenParams, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(direction.name)
        out.writeString(agreementId)
        out.writeParcelable(subject, flags)
        // Scenario is nullable, so a leading int marks whether it is present. createFromParcel
        // reads 0 as null and otherwise reads the enum name that follows.
        if (scenario != null) {
            out.writeInt(1)
            out.writeString(scenario.name)
        } else {
            out.writeInt(0)
        }
    }

    enum class Scenario {
        PHONE, SELF, REQUISITES
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TransferMainScreenArguments> = object : Parcelable.Creator<TransferMainScreenArguments> {

            // The !! on direction holds because direction has a non-null enum type, so its name is
            // always written.
            override fun createFromParcel(inParcel: Parcel) = TransferMainScreenArguments(
                TransferDirection.valueOf(inParcel.readString()!!),
                inParcel.readString(),
                inParcel.readParcelable(TransferMainScreenArguments::class.java.classLoader),
                if (inParcel.readInt() == 0) null else Scenario.valueOf(inParcel.readString()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<TransferMainScreenArguments?>(size)
        }
    }
}
