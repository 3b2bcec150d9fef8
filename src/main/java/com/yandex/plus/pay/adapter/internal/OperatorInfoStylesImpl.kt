/*
 * Adapts composite-offer operator styles to the adapter API's Styles interface by holding them as
 * actualStyles. The light and dark logos are exposed as OperatorInfoLogoImpl wrappers, built
 * lazily from the wrapped styles. Equality, hash code, toString and parceling use only
 * actualStyles, so the cached logo wrappers never affect comparison and are rebuilt on first
 * access after unparceling.
 */
package com.yandex.plus.pay.adapter.internal

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import kotlinx.serialization.Serializable

@Serializable
internal class OperatorInfoStylesImpl(
    val actualStyles: PlusPayCompositeOffers.Offer.Tariff.OperatorInfo.OperatorInfoStyles
) : PlusPaySdkAdapter.CompositeOffer.Tariff.OperatorInfo.Styles, Parcelable {

    /**
     * Built on first read and then cached for this instance; null when the wrapped styles have no
     * logo.
     */
    override val logo: PlusPaySdkAdapter.CompositeOffer.Tariff.OperatorInfo.Logo? by lazy {
        actualStyles.logo?.let { OperatorInfoLogoImpl(actualLogo = it) }
    }

    /**
     * Same lazy wrapping as logo, applied to the dark-theme logo.
     */
    override val darkLogo: PlusPaySdkAdapter.CompositeOffer.Tariff.OperatorInfo.Logo? by lazy {
        actualStyles.darkLogo?.let { OperatorInfoLogoImpl(actualLogo = it) }
    }

    override fun toString(): String = "OperatorInfoStylesImpl(actualStyles=$actualStyles)"
    override fun describeContents(): Int = 0
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OperatorInfoStylesImpl) return false

        if (actualStyles != other.actualStyles) return false

        return true
    }
    override fun hashCode(): Int = actualStyles.hashCode()
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeParcelable(actualStyles, flags)
    companion object CREATOR : Parcelable.Creator<OperatorInfoStylesImpl> {
        override fun createFromParcel(parcel: Parcel): OperatorInfoStylesImpl = OperatorInfoStylesImpl(
            actualStyles = parcel.readParcelable(OperatorInfoStylesImpl::class.java.classLoader)!!,
        )

        override fun newArray(size: Int): Array<OperatorInfoStylesImpl?> = arrayOfNulls(size)
    }
}
