/*
 * Logs a ProductDto's unparsable titleColor, with the product id, as a (String) -> Unit callback
 * usable wherever a parse-failure handler is expected.
 */
package com.yandex.bank.feature.main.internal.data.network

import com.yandex.bank.feature.main.internal.data.network.dto.ProductDto
import logging.Logger

internal class ToEntityTitleColorLogger(private val product: ProductDto) : (String) -> Unit {

    override fun invoke(exception: String) {
        Logger.log(
            message = "Failed to parse titleColor in product",
            details = "color=${product.titleColor} product=${product.id}"
        )
    }
}
