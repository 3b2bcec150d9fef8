package polls

/**
 * The pendingPollVotesDao() of the messenger database; its queries are added as their callers join.
 */
interface PendingPollVotesDao
