/*
 * Holds the display options for the SDK screen and writes them to a Parcel as ints in a fixed
 * order. The two booleans become 1 or 0, and the nullable coinImage is written as a presence flag
 * followed by its value when present. The CREATOR reads these ints back in the same order.
 */
package com.yandex.bank.sdk.api

import android.os.Parcel
import android.os.Parcelable

/**
 * Defaults: slidable view on, log-out hidden, no coin image.
 */
class YandexBankSdkVisualParams(
    val showAsSlidableView: Boolean = true,
    val showLogOut: Boolean = false,
    val coinImage: Int? = null,
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<YandexBankSdkVisualParams> {
        override fun createFromParcel(parcel: Parcel): YandexBankSdkVisualParams {
            return YandexBankSdkVisualParams(
                showAsSlidableView = parcel.readInt() != 0,
                showLogOut = parcel.readInt() != 0,
                coinImage = if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<YandexBankSdkVisualParams?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "YandexBankSdkVisualParams(showAsSlidableView=$showAsSlidableView, showLogOut=$showLogOut" +
            ", coinImage=$coinImage)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YandexBankSdkVisualParams) return false

        if (showAsSlidableView != other.showAsSlidableView) return false
        if (showLogOut != other.showLogOut) return false
        if (coinImage != other.coinImage) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (showAsSlidableView) 1 else 0
        result = 31 * result + (if (showLogOut) 1 else 0)
        // A null coinImage contributes 0 to the hash, matching equals, which compares the nullable
        // ints directly.
        result = 31 * result + (coinImage?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (showAsSlidableView) 1 else 0)
        parcel.writeInt(if (showLogOut) 1 else 0)
        if (coinImage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(coinImage)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
