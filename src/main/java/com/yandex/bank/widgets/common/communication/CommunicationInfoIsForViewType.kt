/*
 * Matches any CommunicationInfoItem, ignoring the list and the position.
 */
package com.yandex.bank.widgets.common.communication

import communication.CommunicationInfoItem

internal val CommunicationInfoIsForViewType: (
    item: Any,
    items: List<Any>,
    position: Int
) -> Boolean = { item, _, _ ->
    item is CommunicationInfoItem
}
