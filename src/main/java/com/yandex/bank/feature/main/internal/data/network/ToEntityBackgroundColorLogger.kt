/*
 * Callback of type (String) -> Unit that logs a ProductDto's unparsable background color with its
 * product id, for use where a parse-failure handler is expected.
 */
package com.yandex.bank.feature.main.internal.data.network

import com.yandex.bank.feature.main.internal.data.network.dto.ProductDto
import logging.Logger

internal class ToEntityBackgroundColorLogger(private val product: ProductDto) : (String) -> Unit {

    override fun invoke(exception: String) {
        Logger.log(
            message = "Failed to parse backgroundColor in product",
            details = "color=${product.background.color} product=${product.id}"
        )
    }
}
