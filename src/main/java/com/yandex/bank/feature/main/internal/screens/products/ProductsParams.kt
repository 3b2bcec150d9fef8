/*
 * Parameters for the products screen, carrying a QR tooltip text that defaults to empty and is
 * written to and read from a Parcel by hand.
 */
package com.yandex.bank.feature.main.internal.screens.products

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.navigation.ScreenParams

internal data class ProductsParams(
    val qrTooltipText: String = "",
) : ScreenParams {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeString(qrTooltipText)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProductsParams> = Creator()
    }

    class Creator : Parcelable.Creator<ProductsParams> {
        override fun createFromParcel(parcel: Parcel): ProductsParams {
            // Reads back the single string written by writeToParcel; the non-null assertion holds
            // because qrTooltipText is non-nullable.
            return ProductsParams(parcel.readString()!!)
        }

        override fun newArray(i: Int): Array<ProductsParams?> {
            return arrayOfNulls(i)
        }
    }
}
