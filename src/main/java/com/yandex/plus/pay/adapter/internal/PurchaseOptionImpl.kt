/*
 * Wraps an SDK purchase option so it can be used through the adapter's ProductOffer.PurchaseOption
 * interface. The id and texts are passed straight through, the vendor enum is mapped value by
 * value, and the prices are wrapped lazily in ProductOfferPriceImpl. For parcelling, only the
 * wrapped option is written, as a nested parcelable. So after CREATOR rebuilds the object, the
 * price wrappers are created again on first access.
 */
package com.yandex.plus.pay.adapter.internal

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.VendorType
import kotlinx.serialization.Serializable

@Serializable
data class PurchaseOptionImpl(
    val actualPurchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption
) : PlusPaySdkAdapter.ProductOffer.PurchaseOption, Parcelable {
    override fun getId(): String = actualPurchaseOption.id
    override fun getOfferText(): String? = actualPurchaseOption.offerText
    override fun getOfferSubText(): String? = actualPurchaseOption.offerSubText
    /**
     * Each SDK vendor maps to the adapter constant of the same name. Because this `when` is an
     * expression with no else branch, a new SDK constant stops compilation until it is mapped
     * here.
     */
    override fun getVendorType(): PlusPaySdkAdapter.ProductOffer.VendorType =
        when (actualPurchaseOption.vendor) {
            VendorType.APP_STORE -> PlusPaySdkAdapter.ProductOffer.VendorType.APP_STORE
            VendorType.GOOGLE_PLAY -> PlusPaySdkAdapter.ProductOffer.VendorType.GOOGLE_PLAY
            VendorType.MICROSOFT_STORE -> PlusPaySdkAdapter.ProductOffer.VendorType.MICROSOFT_STORE
            VendorType.YANDEX -> PlusPaySdkAdapter.ProductOffer.VendorType.YANDEX
            VendorType.UNKNOWN -> PlusPaySdkAdapter.ProductOffer.VendorType.UNKNOWN
        }

    /**
     * Built on the first call and then reused, so every getRegularPrice call on one instance
     * returns the same wrapper.
     */
    private val price by lazy { ProductOfferPriceImpl(actualPurchaseOption.price) }
    /**
     * The null check runs once, and a null result is cached just like a wrapper.
     */
    private val introPrice by lazy { actualPurchaseOption.introPrice?.let { ProductOfferPriceImpl(it) } }

    override fun getRegularPrice(): PlusPaySdkAdapter.Price {
        return price
    }

    // Null when the purchase option has no introductory price
    override fun getIntroductoryPrice(): PlusPaySdkAdapter.Price? {
        return introPrice
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(actualPurchaseOption, flags)
    }

    /**
     * Android finds a Parcelable's creator through the static field CREATOR, which this named
     * companion supplies.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseOptionImpl> {
        override fun createFromParcel(parcel: Parcel): PurchaseOptionImpl {
            // If the parcel holds a null option, the !! throws NullPointerException instead of
            // building a wrapper with nothing inside.
            return PurchaseOptionImpl(
                actualPurchaseOption = parcel.readParcelable<PlusPayOffers.PlusPayOffer.PurchaseOption>(PurchaseOptionImpl::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<PurchaseOptionImpl?> {
            return arrayOfNulls(size)
        }
    }
}
