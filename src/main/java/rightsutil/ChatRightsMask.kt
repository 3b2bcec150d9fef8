package rightsutil

import chatrights.ChatRights

/** The rights whose bits [mask] holds, as the chat's cached rights give them. */
fun ChatRights.Companion.fromMask(mask: Int): ChatRights = ChatRights(mask)
