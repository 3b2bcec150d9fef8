/*
 * Wraps a composite offer tariff's operator info for the adapter API and makes it Parcelable. The
 * wrapped info is written and read as one nested Parcelable. Equality, hashing and text form
 * depend only on that wrapped info.
 */
package com.yandex.plus.pay.adapter.internal

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import kotlinx.serialization.Serializable

@Serializable
internal class OperatorInfoImpl(
    val actualOperatorInfo: PlusPayCompositeOffers.Offer.Tariff.OperatorInfo,
) : PlusPaySdkAdapter.CompositeOffer.Tariff.OperatorInfo,
    Parcelable {

    /**
     * Created from the wrapped info's styles on first access and kept afterwards.
     */
    private val styles by lazy {
        OperatorInfoStylesImpl(actualOperatorInfo.styles)
    }

    override fun toString(): String {
        return "OperatorInfoImpl(actualOperatorInfo=$actualOperatorInfo)"
    }

    /**
     * Only actualOperatorInfo is compared; styles comes from it and needs no separate check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OperatorInfoImpl) return false

        if (actualOperatorInfo != other.actualOperatorInfo) return false

        return true
    }

    override fun hashCode(): Int {
        return actualOperatorInfo.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * flags are passed through unchanged to the nested write, which must mirror the single read in
     * createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(actualOperatorInfo, flags)
    }

    companion object {
        /**
         * Exposed as a plain static field so Android can find CREATOR when unparcelling.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<OperatorInfoImpl> {
            override fun createFromParcel(parcel: Parcel): OperatorInfoImpl {
                // Reads with this class's loader. A missing value throws at !! instead of yielding
                // a wrapper around null.
                return OperatorInfoImpl(
                    actualOperatorInfo = parcel.readParcelable(
                        OperatorInfoImpl::class.java.classLoader
                    )!!,
                )
            }

            override fun newArray(size: Int): Array<OperatorInfoImpl?> {
                return arrayOfNulls(size)
            }
        }
    }
}
