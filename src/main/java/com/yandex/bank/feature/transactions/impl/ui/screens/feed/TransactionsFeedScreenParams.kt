/*
 * Carries a product and an optional source into the transactions feed screen. Both are written to
 * and read from a Parcel in the same order: product, then source.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.feed

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.navigation.ScreenParams

class TransactionsFeedScreenParams(
    val product: String,
    val source: String?
) : ScreenParams {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(product)
        out.writeString(source)
    }

    companion object CREATOR : Parcelable.Creator<TransactionsFeedScreenParams> {
        /**
         * Reads must match the write order. Product is asserted non-null, so a parcel whose first
         * string is null throws.
         */
        override fun createFromParcel(parcel: Parcel): TransactionsFeedScreenParams {
            return TransactionsFeedScreenParams(
                product = parcel.readString()!!,
                source = parcel.readString()
            )
        }

        override fun newArray(count: Int): Array<TransactionsFeedScreenParams?> {
            return arrayOfNulls(count)
        }
    }
}
