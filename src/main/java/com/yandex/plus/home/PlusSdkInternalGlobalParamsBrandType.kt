/*
 * Converts the brand reported by the provider into the analytics BrandType on each call.
 */
package com.yandex.plus.home

import brand.BrandTypeProvider
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.home.analytics.evgen.BrandType

internal class PlusSdkInternalGlobalParamsBrandType(private val brandTypeProvider: BrandTypeProvider) : Function0<BrandType> {
    override fun invoke(): BrandType {
        // The when has no else branch, so adding a PlusSdkBrandType constant requires a matching
        // case here before it compiles.
        val brand: BrandType = when (this.brandTypeProvider.getBrandType()) {
            PlusSdkBrandType.YANDEX -> BrandType.Yandex
            PlusSdkBrandType.YANGO -> BrandType.Yango
        }

        return brand
    }
}
