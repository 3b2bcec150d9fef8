package sending

/** A chat screen that can send to its chat: a message of it may be deleted from there. */
interface Sendable
