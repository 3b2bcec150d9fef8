/*
 * Adapts a purchase option's price to the adapter's Price interface, reading amount and currency
 * from the wrapped price on each access. A parcel round trip writes and restores only the wrapped
 * price, using this class's class loader.
 */
package com.yandex.plus.pay.adapter.internal

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayOffers
import kotlinx.serialization.Serializable
import java.math.BigDecimal

@Suppress("ParcelCreator")
@Serializable
internal data class ProductOfferPriceImpl(private val actualPrice: PlusPayOffers.PlusPayOffer.PurchaseOption.Price) :
    PlusPaySdkAdapter.Price {
    /**
     * The amount is the price's value as a BigDecimal, so no precision is lost in conversion.
     */
    override val amount: BigDecimal get() = actualPrice.value
    override val currency: String get() = actualPrice.currencyCode

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProductOfferPriceImpl> {
            // The `!!` throws when the parcel holds null, so the parcel must come from
            // writeToParcel.
            override fun createFromParcel(parcel: Parcel) = ProductOfferPriceImpl(
                actualPrice = parcel.readParcelable(ProductOfferPriceImpl::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<ProductOfferPriceImpl?>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(actualPrice, flags)
    }
}
