package com.yandex.messaging.internal.net

import com.yandex.messaging.internal.entities.GetStarredMessagesParams
import com.yandex.messaging.internal.entities.StarredMessagesData

/** A page of the user's starred messages of a chat; a failure gives no data. */
suspend fun AuthorizedApiCalls.getStarredMessages(params: GetStarredMessagesParams) =
    call("get_starred_messages", params, StarredMessagesData::class.java)
