/*
 * Acts as the string callback for HTTP logging: splits each message into rows, drops rows that
 * name a credential header, and logs the rest under the network tag.
 */
package com.yandex.plus.pay.common.api.network

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.analytics.logging.LogTag

internal class HttpLogMessageFilter(
    private val logger: Logger
) : (String) -> Unit {

    override fun invoke(message: String) {
        // Lines carrying credentials are dropped before the message is logged.
        val secretHeaders = listOf("Authorization", "X-OAuth-Token")
        // A case-sensitive substring match, so a header written in another case is kept.
        val messageRow = message.split("\n")
            .filter { row -> secretHeaders.none { row.contains(it) } }
            .joinToString("\n")

        logger.log(LogTag.NETWORK_CLIENT, messageRow)
    }
}
