/*
 * Adapts a composite-offer operator logo to the adapter API's Logo interface by holding it as
 * actualLogo. Equality, hash code and toString all delegate to that wrapped logo, so two wrappers
 * of equal logos compare equal. Parceling stores only the wrapped logo, and CREATOR rebuilds the
 * wrapper from it.
 */
package com.yandex.plus.pay.adapter.internal

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import kotlinx.serialization.Serializable

@Serializable
internal class OperatorInfoLogoImpl(
    val actualLogo: PlusPayCompositeOffers.Offer.Tariff.OperatorInfo.OperatorInfoLogo
) : PlusPaySdkAdapter.CompositeOffer.Tariff.OperatorInfo.Logo, Parcelable {

    override fun toString(): String = "OperatorInfoLogoImpl(actualLogo=$actualLogo)"
    override fun describeContents(): Int = 0
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OperatorInfoLogoImpl) return false

        if (actualLogo != other.actualLogo) return false

        return true
    }
    override fun hashCode(): Int = actualLogo.hashCode()
    /**
     * Writes the wrapped logo as one nested parcelable; createFromParcel must read exactly that
     * one value back in the same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeParcelable(actualLogo, flags)
    companion object CREATOR : Parcelable.Creator<OperatorInfoLogoImpl> {
        override fun createFromParcel(parcel: Parcel): OperatorInfoLogoImpl = OperatorInfoLogoImpl(
            actualLogo = parcel.readParcelable(OperatorInfoLogoImpl::class.java.classLoader)!!,
        )

        override fun newArray(size: Int): Array<OperatorInfoLogoImpl?> = arrayOfNulls(size)
    }
}
