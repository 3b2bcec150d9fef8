package queries

/** Asks the cache for the message of a chat at the timestamp a reply quotes. */
class ReplyTimestampQuery(val timestamp: Long)
