/*
 * Holds an amount as a BigDecimal, together with its currency string and preformatted text, and
 * writes them to a Parcel in a fixed order that the CREATOR reads back.
 */
package com.yandex.bank.core.common.domain.entities

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class MoneyEntity(val amount: BigDecimal, val currency: String, val formattedAmount: String) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The BigDecimal goes through Java serialization, so the reader casts the result of
        // readSerializable back to BigDecimal.
        out.writeSerializable(amount)
        out.writeString(currency)
        out.writeString(formattedAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MoneyEntity> {
            override fun createFromParcel(parcel: Parcel): MoneyEntity {
                // Reading follows the write order: amount, then currency, then formatted text.
                return MoneyEntity(
                    parcel.readSerializable() as BigDecimal,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<MoneyEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
