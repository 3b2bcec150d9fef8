/*
 * Logs a ProductDto's unparsable subtitleColor as a (String) -> Unit callback, putting the value
 * and product id in the message rather than in details.
 */
package com.yandex.bank.feature.main.internal.data.network

import com.yandex.bank.feature.main.internal.data.network.dto.ProductDto
import logging.Logger

internal class ToEntitySubtitleColorLogger(private val product: ProductDto) : (String) -> Unit {

    override fun invoke(exception: String) {
        Logger.log(
            message = "Failed to parse subtitleColor=${product.subtitleColor} in product ${product.id}",
        )
    }
}
