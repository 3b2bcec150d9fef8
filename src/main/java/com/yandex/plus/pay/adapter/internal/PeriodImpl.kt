/*
 * Adapts a product-offer billing period to the adapter API's Period interface by holding it as
 * actualPeriod. type maps the wrapped period-type enum to the adapter's enum of the same names,
 * and number passes the count through, both recomputed on every read. Equality, hash code,
 * toString and parceling delegate to actualPeriod alone. For example, a wrapped period of MONTH
 * with number 3 reads back as type MONTH and number 3.
 */
package com.yandex.plus.pay.adapter.internal

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayOffers
import kotlinx.serialization.Serializable

@Serializable
internal class PeriodImpl(
    val actualPeriod: PlusPayOffers.PlusPayOffer.Period
) : PlusPaySdkAdapter.ProductOffer.Period, Parcelable {

    override val type: PlusPaySdkAdapter.ProductOffer.Period.PeriodType
        get() = when (actualPeriod.type) {
            PlusPayOffers.PlusPayOffer.Period.PeriodType.YEAR -> PlusPaySdkAdapter.ProductOffer.Period.PeriodType.YEAR
            PlusPayOffers.PlusPayOffer.Period.PeriodType.MONTH -> PlusPaySdkAdapter.ProductOffer.Period.PeriodType.MONTH
            PlusPayOffers.PlusPayOffer.Period.PeriodType.WEEK -> PlusPaySdkAdapter.ProductOffer.Period.PeriodType.WEEK
            PlusPayOffers.PlusPayOffer.Period.PeriodType.DAY -> PlusPaySdkAdapter.ProductOffer.Period.PeriodType.DAY
        }

    override val number: Int
        get() = actualPeriod.number

    override fun toString(): String = "PeriodImpl(actualPeriod=$actualPeriod)"
    override fun describeContents(): Int = 0
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeriodImpl) return false

        if (actualPeriod != other.actualPeriod) return false

        return true
    }
    override fun hashCode(): Int = actualPeriod.hashCode()

    /**
     * Only actualPeriod is written, since type and number are derived from it on each read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeParcelable(actualPeriod, flags)
    companion object CREATOR : Parcelable.Creator<PeriodImpl> {
        override fun createFromParcel(parcel: Parcel): PeriodImpl = PeriodImpl(
            actualPeriod = parcel.readParcelable(PeriodImpl::class.java.classLoader)!!,
        )

        override fun newArray(size: Int): Array<PeriodImpl?> = arrayOfNulls(size)
    }
}
