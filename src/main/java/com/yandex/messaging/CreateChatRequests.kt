package com.yandex.messaging

import com.yandex.messaging.files.ImageFileInfo
import kotlinx.parcelize.Parcelize

/**
 * A request for a group chat still to be made: the server makes it with its name, description and members once the
 * chat opens; [requestId] keeps one creation one chat.
 */
@Parcelize
class CreateGroupChatRequest(
    private val requestId: String,
    private val name: String,
    private val description: String,
    private val members: Array<String>,
    private val avatar: ImageFileInfo?,
) : ChatRequest {
    override fun id(): String = "create/$requestId"

    fun requestId() = requestId
    fun name() = name
    fun description() = description
    fun members() = members
    fun avatarId() = avatar
}

/** A request for a channel still to be made, as [CreateGroupChatRequest], public or not, with its first subscribers. */
@Parcelize
class CreateChannelRequest(
    private val requestId: String,
    private val name: String,
    private val description: String,
    private val avatar: ImageFileInfo?,
    private val alias: Boolean,
    private val members: Array<String>,
) : ChatRequest {
    override fun id(): String = "create/$requestId"

    fun requestId() = requestId
    fun name() = name
    fun description() = description
    fun avatarId() = avatar
    /** Whether the channel is public. */
    fun alias() = alias
    fun members() = members
}

/** A request for the user's family chat still to be made. */
@Parcelize
class CreateFamilyChatRequest(private val requestId: String) : ChatRequest {
    override fun id(): String = "create/$requestId"

    fun requestId() = requestId
}
