/*
 * Picks from loaded composite offers the first whose tariff and every option come from the vendor
 * fixed at construction, and returns it as a one-element list, or an empty list.
 */
package com.yandex.plus.home.subscription.composite

import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.CompositeOffer
import kotlin.jvm.internal.Lambda

internal class GetSubscriptionProductsResult1 constructor(
    private val interactor: DefaultCompositeSubscriptionProductInteractor,
    private val filterVendor: CompositeOffer.Vendor
) : Lambda<List<CompositeOffer>>(1), (List<CompositeOffer>) -> List<CompositeOffer> {
    override fun invoke(loadedOffers: List<CompositeOffer>): List<CompositeOffer> {
        val filterVendor: CompositeOffer.Vendor = this.filterVendor
        // First offer whose tariff (if any) and all options belong to the requested vendor
        val loadedProduct: CompositeOffer? = loadedOffers.firstOrNull { element ->
            val tariffIsOK: Boolean = if (element.tariffOffer != null) {
                element.tariffOffer?.vendor == filterVendor
            } else {
                true
            }
            // all is true on an empty list, so an offer with neither tariff nor options matches
            // any vendor.
            val careOptions: Boolean = element.optionOffers.all { it.vendor == filterVendor }
            tariffIsOK && careOptions
        }
        // For offers [A: tariff X, B: no tariff, options Y, Y] and vendor Y, A fails, B matches
        // and [B] is returned.
        if (loadedProduct != null) {
            return listOf(loadedProduct)
        }
        return emptyList()
    }
}
