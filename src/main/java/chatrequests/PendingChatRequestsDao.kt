package chatrequests

/**
 * The pendingChatRequestsDao() of the messenger database; its queries are added as their callers join.
 */
interface PendingChatRequestsDao
