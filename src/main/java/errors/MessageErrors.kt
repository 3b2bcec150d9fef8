package errors

/** The errors that the server gave for messages of a chat; the timeline is handed them with its cache. */
class MessageErrors
