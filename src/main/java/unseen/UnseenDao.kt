package unseen

/**
 * The unseenDao() of the messenger database; its queries are added as their callers join.
 */
interface UnseenDao
