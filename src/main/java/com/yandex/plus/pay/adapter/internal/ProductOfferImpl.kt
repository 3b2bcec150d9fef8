/*
 * Adapts one offer from the pay SDK model to the adapter's ProductOffer interface by holding it
 * and exposing its fields through adapter types. Nested values (periods, purchase options) are
 * wrapped in PeriodImpl and PurchaseOptionImpl on first access and cached. Parceling stores only
 * the wrapped offer, and CREATOR rebuilds the adapter around it.
 */
package com.yandex.plus.pay.adapter.internal

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayOffers
import kotlinx.serialization.Serializable

@Suppress("ParcelCreator")
@Serializable
internal data class ProductOfferImpl(
    private val actualOffer: PlusPayOffers.PlusPayOffer
) : PlusPaySdkAdapter.ProductOffer {

    /**
     * Built once per instance on first read and reused after that; a null period in the wrapped
     * offer stays null rather than being wrapped.
     */
    override val commonPeriodDuration: PlusPaySdkAdapter.ProductOffer.Period? by lazy {
        actualOffer.commonPeriodDuration?.let { PeriodImpl(it) }
    }

    override val purchaseOptions: List<PlusPaySdkAdapter.ProductOffer.PurchaseOption> by lazy {
        actualOffer.purchaseOptions.map { PurchaseOptionImpl(it) }
    }

    private val licenceTextParts by lazy {
        actualOffer.licenceTextParts.map { LicenceTextPartImpl(it) }
    }

    override val trialPeriodDuration: PlusPaySdkAdapter.ProductOffer.Period? by lazy {
        actualOffer.trialPeriodDuration?.let { PeriodImpl(it) }
    }

    override val introPeriodDuration: PlusPaySdkAdapter.ProductOffer.Period? by lazy {
        actualOffer.introPeriodDuration?.let { PeriodImpl(it) }
    }

    /**
     * Read from the wrapped offer on every access, as a Boolean needs no wrapping.
     */
    override val familySubscription: Boolean get() = actualOffer.familySubscription

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProductOfferImpl> {
            // Reads back what writeToParcel wrote; the `!!` throws if the parcel held null.
            override fun createFromParcel(parcel: Parcel) = ProductOfferImpl(
                actualOffer = parcel.readParcelable(ProductOfferImpl::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<ProductOfferImpl?>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Cached lazy values are not written; after reading, they are rebuilt from the restored offer
     * on first access.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(actualOffer, flags)
    }
}
