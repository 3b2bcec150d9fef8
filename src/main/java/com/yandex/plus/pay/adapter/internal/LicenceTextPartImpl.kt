/*
 * Wraps a PlusPayOffer licence text part for the adapter API and makes it Parcelable by writing
 * the wrapped part as one nested Parcelable. Equality and hashing use only the wrapped part, so
 * wrappers around equal parts are equal and hash alike.
 */
package com.yandex.plus.pay.adapter.internal

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayOffers
import kotlinx.serialization.Serializable

@Serializable
internal class LicenceTextPartImpl(
    val actualTextPart: PlusPayOffers.PlusPayOffer.LicenceTextPart,
) : PlusPaySdkAdapter.ProductOffer.LicenceTextPart,
    Parcelable {

    override fun toString(): String {
        return "LicenceTextPartImpl(actualTextPart=$actualTextPart)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LicenceTextPartImpl) return false

        if (actualTextPart != other.actualTextPart) return false

        return true
    }

    override fun hashCode(): Int {
        return actualTextPart.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the wrapped part, so createFromParcel must read back exactly one Parcelable in
     * the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(actualTextPart, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LicenceTextPartImpl> {
            override fun createFromParcel(parcel: Parcel): LicenceTextPartImpl {
                // The nested class is resolved with this class's loader. A null read fails at !!
                // rather than producing a wrapper around null.
                return LicenceTextPartImpl(
                    actualTextPart = parcel.readParcelable(
                        LicenceTextPartImpl::class.java.classLoader
                    )!!,
                )
            }

            override fun newArray(size: Int): Array<LicenceTextPartImpl?> {
                return arrayOfNulls(size)
            }
        }
    }
}
