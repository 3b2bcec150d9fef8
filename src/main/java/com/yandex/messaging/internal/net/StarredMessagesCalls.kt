package com.yandex.messaging.internal.net

import com.yandex.messaging.internal.entities.GetMediaMessagesParams
import com.yandex.messaging.internal.entities.GetStarredMessagesParams
import com.yandex.messaging.internal.entities.MediaMessageListData
import com.yandex.messaging.internal.entities.StarredMessagesData

/** A page of the user's starred messages of a chat; a failure gives no data. */
suspend fun AuthorizedApiCalls.getStarredMessages(params: GetStarredMessagesParams) =
    call("get_starred_messages", params, StarredMessagesData::class.java)

/** A page of a chat's messages of the kinds asked for; a failure gives no data. */
suspend fun AuthorizedApiCalls.getMediaMessages(params: GetMediaMessagesParams) =
    call("get_media_messages", params, MediaMessageListData::class.java)
