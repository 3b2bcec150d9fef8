package sync

/** Whether the chat list is kept in step with the server, so that versions of its data are kept too. */
class ChatsSyncer(var enabled: Boolean)
