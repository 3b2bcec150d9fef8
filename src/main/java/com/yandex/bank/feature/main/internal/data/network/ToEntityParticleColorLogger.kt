/*
 * Callback of type (String) -> Unit that logs a ProductDto's unparsable spoilerParam.particleColor
 * with the product id, so the bad value can be traced to its product.
 */
package com.yandex.bank.feature.main.internal.data.network

import com.yandex.bank.feature.main.internal.data.network.dto.ProductDto
import logging.Logger

internal class ToEntityParticleColorLogger(private val product: ProductDto) : (String) -> Unit {

    override fun invoke(exception: String) {
        Logger.log(
            message = "Failed to parse spoilerParam.particleColor in product",
            details = "particleColor=${product.spoilerParam.particleColor} product=${product.id}"
        )
    }
}
