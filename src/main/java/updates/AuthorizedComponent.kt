package updates

/** A change of a chat's cached timeline, as its notification hears it: whether it came from the cache, and the chat's id where known. */
class AuthorizedComponent(val fromCache: Boolean, val chatId: String?)
