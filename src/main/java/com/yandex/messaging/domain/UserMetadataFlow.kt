/*
 * Returns the userFlow stream of the metadata controller of a given chat flow source.
 */
package com.yandex.messaging.domain

import chatscope.ChatFlowSource

internal fun userMetadataFlow(chatFlowSource: ChatFlowSource) =
    chatFlowSource.chatMetadataController().userFlow()
