/*
 * Returns the flow() stream of the metadata controller of a given chat flow source.
 */
package com.yandex.messaging.domain

import chatscope.ChatFlowSource

internal fun fullMetadataForUserFlow(chatFlowSource: ChatFlowSource) =
    chatFlowSource.chatMetadataController().flow()
