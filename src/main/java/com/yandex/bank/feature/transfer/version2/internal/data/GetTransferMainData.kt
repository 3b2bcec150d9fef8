/*
 * Fetches the transfer main page by passing the request to the repository's API, without mapping
 * the reply.
 */
package com.yandex.bank.feature.transfer.version2.internal.data

import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransfersPageRequest

internal suspend fun Transfer2Repository.getTransferMainData(
    request: TransfersPageRequest
) = api.getTransferPage(request)
