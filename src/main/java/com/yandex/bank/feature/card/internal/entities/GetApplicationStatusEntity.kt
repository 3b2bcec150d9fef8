/*
 * Holds a card application's status with its texts; the timeout texts, card id and support link
 * may be null.
 */
package com.yandex.bank.feature.card.internal.entities

import com.yandex.bank.core.utils.text.Text

data class GetApplicationStatusEntity(
    val status: Status,
    val title: Text,
    val text: Text,
    val titleTimeout: Text?,
    val textTimeout: Text?,
    val cardId: String?,
    val supportUrl: String?
) {
    enum class Status { PROCESSING, SUCCESS, FAILED }
}
