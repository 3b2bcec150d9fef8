package com.yandex.messaging.internal.storage.chats

/** What a user may do in a chat: one bit of the chat's rights mask each, named as the server names it. */
enum class ChatRightsFlag(val flagName: String) {
    Read("read"),
    Write("write"),
    EditMessage("edit_message"),
    MarkAsImportant("mark_as_important"),
    Change("change"),
    ChangeRole("change_role"),
    AddUsers("add_users"),
    RemoveUsers("remove_users"),
    Leave("leave"),
    Join("join"),
    ListMembers("list_members"),
    PinMessage("pin_message"),
    WriteThreads("write_threads"),
    ReadThreads("read_threads"),
    Call("call"),
    ManageMeetings("manage_meetings");

    val mask: Int get() = 1 shl ordinal

    /** Whether [rights] hold [flag]. */
    fun getValue(rights: chatrights.ChatRights, flag: ChatRightsFlag): Boolean = rights.has(flag)
}
